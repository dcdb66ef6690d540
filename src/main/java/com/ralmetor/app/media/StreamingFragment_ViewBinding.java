/*
 * Binding class for StreamingFragment: the constructor finds ten views by id in the inflated
 * layout and writes them into the fragment's package-private fields. unbind nulls the same fields
 * and may run once.
 */
package com.ralmetor.app.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.ralmetor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StreamingFragment_ViewBinding implements Unbinder {
  private StreamingFragment target;

  /**
   * Each lookup throws if the id is missing or the view has another type, naming the field in the
   * message; ButterKnife.bind in onCreateView creates this object.
   */
  @UiThread
  public StreamingFragment_ViewBinding(StreamingFragment target, View source) {
    this.target = target;
    
    target.title = Utils.findRequiredViewAsType(source, R.id.streaming_activity_row_title, "field 'title'", TextView.class);
    target.currentTime = Utils.findRequiredViewAsType(source, R.id.streaming_activity_current_time_text_view, "field 'currentTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.streaming_activity_total_time_text_view, "field 'totalTime'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.streaming_activity_image_view_cover, "field 'cover'", ImageView.class);
    target.playPauseTrackImageView = Utils.findRequiredViewAsType(source, R.id.streaming_activity_play_pause_audio_image_view, "field 'playPauseTrackImageView'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.streaming_activity_seekbar, "field 'seekBar'", SeekBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.streaming_activity_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.indeterminateProgressbar = Utils.findRequiredViewAsType(source, R.id.indeterminateProgressbar, "field 'indeterminateProgressbar'", ProgressBar.class);
    target.controlsOverlay = Utils.findRequiredViewAsType(source, R.id.streaming_activity_controls_overlay, "field 'controlsOverlay'", LinearLayout.class);
    // Uses the same ad container id as the sound-board layout.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.containerAd, "field 'adContainer'", ViewGroup.class);
  }

  /**
   * Clears every field the constructor set, so the fragment must not touch these views afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
    StreamingFragment target = this.target;
    // A second call fails here, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.title = null;
    target.currentTime = null;
    target.totalTime = null;
    target.cover = null;
    target.playPauseTrackImageView = null;
    target.seekBar = null;
    target.progressBar = null;
    target.indeterminateProgressbar = null;
    target.controlsOverlay = null;
    target.adContainer = null;
  }
}
