/*
 * Binding class for SoundBoardFragment: the constructor looks up the ad container in the inflated
 * view and stores it in the fragment's field, and unbind clears that field.
 */
package com.ralmetor.app.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.ralmetor.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SoundBoardFragment_ViewBinding implements Unbinder {
  private SoundBoardFragment target;

  @UiThread
  public SoundBoardFragment_ViewBinding(SoundBoardFragment target, View source) {
    this.target = target;
    
    // Throws if the view is missing or of another type, naming the field in the message.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.containerAd, "field 'adContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoundBoardFragment target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.adContainer = null;
  }
}
