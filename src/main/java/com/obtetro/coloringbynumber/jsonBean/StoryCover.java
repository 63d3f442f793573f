/*
 * Plain data holder for a story listing: a StoryCover carries a list of banners, each an action
 * URL with a thumbnail, and a list of stories. Each StoryBean names its cover, content and zipped
 * resource locations and a version, and nests the RoleItemsBean entries that belong to it. All
 * fields are public, and every accessor only reads or replaces a field, so lists are shared with
 * the caller rather than copied.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

public class StoryCover {
    /**
     * Both lists stay null until set, so readers must check before iterating.
     */
    public List<BannerBean> banners;
    public List<StoryBean> story;

    public List<BannerBean> getBanners() {
        return banners;
    }

    public List<StoryBean> getStory() {
        return story;
    }

    public void setBanners(List<BannerBean> banners) {
        this.banners = banners;
    }

    public void setStory(List<StoryBean> story) {
        this.story = story;
    }

    public static class BannerBean {
        public String actionUrl;
        public String thumbnailUrl;

        public String getActionUrl() {
            return actionUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }

    public static class StoryBean {
        public String cover;
        public String id;
        public String content_url;
        public String resourceZipUrl;
        /**
         * The version is held as a string; nothing here compares or parses it.
         */
        public String resourceVersion;
        /**
         * Holds the RoleItemsBean entries of this story; null until set.
         */
        public List<RoleItemsBean> roleItems;
        /**
         * Held as a string, unlike the int sequence in RoleItemsBean.
         */
        public String sequence;

        public String getContent_url() {
            return content_url;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public String getResourceVersion() {
            return resourceVersion;
        }

        public String getResourceZipUrl() {
            return resourceZipUrl;
        }

        public List<RoleItemsBean> getRoleItems() {
            return roleItems;
        }

        public String getSequence() {
            return sequence;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setResourceVersion(String resourceVersion) {
            this.resourceVersion = resourceVersion;
        }

        public void setResourceZipUrl(String resourceZipUrl) {
            this.resourceZipUrl = resourceZipUrl;
        }

        public void setRoleItems(List<RoleItemsBean> roleItems) {
            this.roleItems = roleItems;
        }

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }
    }

}
