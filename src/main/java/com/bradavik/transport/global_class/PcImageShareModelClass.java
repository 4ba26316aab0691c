package com.bradavik.transport.global_class;

/**
 * A shared policy copy: its id and the media store URI it was saved under.
 */
public class PcImageShareModelClass {

    private String imageid;
    private String image;

    public PcImageShareModelClass(String imageid, String image) {
        this.imageid = imageid;
        this.image = image;
    }

    public String getImageid() {
        return imageid;
    }

    public String getImage() {
        return image;
    }
}
