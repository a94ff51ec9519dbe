/*
 * Serializable record of one image's id, thumbnail and image paths, and a selection flag that
 * starts out false.
 */
package com.ralbezo.util.takephoto;

import java.io.Serializable;

public class ImageItem implements Serializable
{
    public String imageId;  //图片id
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected;  //是否选中
    
    public ImageItem()
    {
        isSelected = false;
    }
    
}
