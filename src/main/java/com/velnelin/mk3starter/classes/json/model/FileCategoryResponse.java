/*
 * Describes a file category read from JSON (ID, Description, Mandatory) together with a
 * ContentFile list that has no @SerializedName key. Each ContentFile pairs a file name and note
 * with an optional Bitmap. clone() copies the category and gives the copy a new list of cloned
 * ContentFile entries, so copied dossiers do not share content lists.
 */
package com.velnelin.mk3starter.classes.json.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileCategoryResponse implements Cloneable {

    @SerializedName("ID")
    private int id = 0;

    @SerializedName("Description")
    private String description = "";

    @SerializedName("Mandatory")
    private boolean mandatory = false;

    public FileCategoryResponse() {
    }

    public FileCategoryResponse(int id,
                                String description,
                                boolean mandatory) {
        this.id = id;
        this.description = description;
        this.mandatory = mandatory;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }


    /////////// contents

    public static class ContentFile implements Cloneable {

        /**
         * ContentFile fields start empty and null, and the two-argument constructor leaves
         * contentBitmap null.
         */
        private String fileName = "";

        private String note = "";

        private Bitmap contentBitmap = null;

        public ContentFile() {
        }

        public ContentFile(String fileName, String note) {
            this.fileName = fileName;
            this.note = note;
        }

        public ContentFile(String fileName, String note, Bitmap contentBitmap) {
            this.fileName = fileName;
            this.note = note;
            this.contentBitmap = contentBitmap;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public Bitmap getContentBitmap() {
            return contentBitmap;
        }

        public void setContentBitmap(Bitmap contentBitmap) {
            this.contentBitmap = contentBitmap;
        }

        /**
         * Shallow copy: the file name and note are independent strings, but the copy points to the
         * same Bitmap as the original.
         */
        @Override
        public ContentFile clone() throws CloneNotSupportedException {
            return (ContentFile) super.clone();
        }

    }

    /**
     * Public and assignable, so code can replace it directly as well as through setContentFiles.
     * clone() iterates it, so a null value makes clone() throw NullPointerException.
     */
    public List<ContentFile> contentFiles = new ArrayList<>();

    public void setContentFiles(List<ContentFile> contentFiles) {
        this.contentFiles = contentFiles;
    }

    public List<ContentFile>  getContentFiles() {
        return contentFiles;
    }


    /**
     * super.clone first shares the contentFiles reference. The loop then fills a new list with a
     * clone of each entry and swaps it in, so adding or removing files in the copy leaves the
     * original unchanged. Two files in give a new two-element list whose entries still share their
     * Bitmaps with the originals.
     */
    @Override
    public FileCategoryResponse clone() throws CloneNotSupportedException {

        List<ContentFile> contentFilesCopy = new ArrayList<>();

        FileCategoryResponse copy = (FileCategoryResponse)super.clone();

        for (ContentFile contentFile : contentFiles) {
            ContentFile contentFileCopy = contentFile.clone();

            contentFilesCopy.add(contentFileCopy);
        }

        copy.setContentFiles(contentFilesCopy);

        return copy;
    }

}
