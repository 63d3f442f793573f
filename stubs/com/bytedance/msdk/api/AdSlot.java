// Stand-in for the GroMore mediation SDK: what an ad request asks for (size, style, orientation).
package com.bytedance.msdk.api;

public class AdSlot {
    public int adStyleType;
    public int bannerSize;
    public int imageWidth;
    public int imageHeight;
    public int orientation;
    public String userId;
    public TTVideoOption videoOption;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setAdStyleType(int adStyleType) {
            slot.adStyleType = adStyleType;
            return this;
        }

        public Builder setBannerSize(int bannerSize) {
            slot.bannerSize = bannerSize;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setTTVideoOption(TTVideoOption videoOption) {
            slot.videoOption = videoOption;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
