package com.velralin.main.models;

import java.io.Serializable;

/**
 * One slide of an auction's gallery: a picture, or the engine video.
 */
public class Images implements Serializable {
    String imagepath = "";
    boolean video = false;

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
