package androidx.lifecycle.viewmodel.savedstate;

/**
class to store R values used inside the module
 */

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int view_tree_saved_state_registry_owner = 0x7f0a0185;

        public static final int view_tree_view_model_store_owner = 0x7f0a0186;
    }
}
