/*
 * Plain data holder: a PalmistryBean keeps two string fields and a list of TemplateBean entries,
 * each pairing a thumbnail URL with an int type; fields are public and the accessors only read or
 * replace them.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

public class PalmistryBean {
    /**
     * Kept as text; nothing here parses it as a flag or a time, and the same holds for
     * refresh_time.
     */
    public String is_active;
    public String refresh_time;
    public List<TemplateBean> template;

    public String getIs_active() {
        return is_active;
    }

    public String getRefresh_time() {
        return refresh_time;
    }

    public List<TemplateBean> getTemplate() {
        return template;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public void setTemplate(List<TemplateBean> template) {
        this.template = template;
    }

    public static class TemplateBean {
        public String thumbnail_url;
        public int type;

        /**
         * Declaring this constructor removes the implicit no-argument one, so every TemplateBean
         * must be built with both values.
         */
        public TemplateBean(String thumbnail_url, int type) {
            this.thumbnail_url = thumbnail_url;
            this.type = type;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public int getType() {
            return type;
        }

        public void setThumbnail_url(String thumbnailUrl) {
            this.thumbnail_url = thumbnailUrl;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
