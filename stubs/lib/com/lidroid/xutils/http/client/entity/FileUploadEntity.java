/*
 * Stand-in for the xUtils HTTP library (not served by any registry): a file sent as the whole request body.
 */
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.FileEntity;

import java.io.File;

public class FileUploadEntity extends FileEntity {

    public FileUploadEntity(File file, String contentType) {
        super(file, contentType);
    }
}
