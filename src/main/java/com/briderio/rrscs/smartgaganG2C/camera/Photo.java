/*
 * Plain data holder for one photo: the constructor fixes both ids, which have getters only, and
 * the remaining fields are stored and returned as given, with no checks or copies.
 */
package com.briderio.rrscs.smartgaganG2C.camera;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one captured photo's ids, path, properties, bitmap and string list. The bitmap is not
 * serializable, so Java serialization skips it.
 */
public class Photo implements Serializable {



    private int uid;
    private int photo_id;
    private String path;
    /**
     * Raw List, null until setProperties is called; the element type is left to callers.
     */
    private List properties;
    /**
     * A deserialized Photo has no image until setBmp_photo is called again.
     */
    private transient Bitmap  bmp_photo;

    /**
     * Empty rather than null until setList replaces it.
     */
    private ArrayList<String> list = new ArrayList<>();





    public Photo( int photo_id,int uid){
        this.photo_id = photo_id;
        this.uid = uid;

    }


    public int getUid()  { return uid; }

    public String getPath()  {
        return path;
    }

    public void setPath(String path  ) {
        this.path = path;
    }

    public int getPhoto_id() {
        return photo_id;
    }



    public void setProperties(List properties) {
        this.properties = properties;
    }

    public List getProperties() {

        return properties ;
    }


    public void setBmp_photo(Bitmap bmp_photo) {
        this.bmp_photo = bmp_photo;
    }

    public Bitmap getBmp_photo() {
        return bmp_photo;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    public ArrayList<String> getList() {
        return list;
    }
}
