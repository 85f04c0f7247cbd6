/*
 * Immutable setting entry built through its nested Builder, holding a position, a name resource
 * id, on and off drawable ids, and a new-feature flag. The Builder requires position and name id.
 * If their setters are not called, the drawable ids stay -1 and hasNewFeature stays false. bulid
 * copies these values into a new instance.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import com.melvalia.inputmethod.HitapApp;

public class NewCanSettingBean {
    public final int position;
    public final int nameID;
    public final int onDrawableId;
    public final int offDrawableId;
    public final boolean hasNewFeature;

    private NewCanSettingBean(int position, int nameID, int onDrawableId, int offDrawableId, boolean hasNewFeature) {
        this.position = position;
        this.nameID = nameID;
        this.onDrawableId = onDrawableId;
        this.offDrawableId = offDrawableId;
        this.hasNewFeature = hasNewFeature;
    }

    @Override
    public String toString() {
        // Resolves nameID to a string through HitapApp.initConfig, so printing needs that config
        // and a valid string id. The text keeps the CanSettingBean prefix.
        return "CanSettingBean [position=" + position + ", name=" + HitapApp.initConfig().getString(nameID) + "]";
    }

    public static class Builder {
        private int position;
        private int nameID;
        private int onDrawableId = -1;
        private int offDrawableId = -1;
        private boolean hasNewFeature = false;

        public Builder(int position, int nameID) {
            this.position = position;
            this.nameID = nameID;
        }

        public Builder setOnDrawableId(int id) {
            this.onDrawableId = id;
            return this;
        }

        public Builder setOffDrawableId(int id) {
            this.offDrawableId = id;
            return this;
        }

        public Builder setHasNewFeature(boolean feature) {
            this.hasNewFeature = feature;
            return this;
        }

        public NewCanSettingBean bulid() {
            return new NewCanSettingBean(position, nameID, onDrawableId, offDrawableId, hasNewFeature);
        }

    }
}
