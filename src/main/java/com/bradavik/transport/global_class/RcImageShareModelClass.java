package com.bradavik.transport.global_class;

/**
 * A shared RC copy: its id and the media store URI it was saved under.
 */
public class RcImageShareModelClass extends PcImageShareModelClass {

    public RcImageShareModelClass(String imageid, String image) {
        super(imageid, image);
    }
}
