package com.evrabex.treader.db;

import java.io.Serializable;

/**
 * One chapter handed to the reader: which novel and chapter, and once loaded, the text file
 * PageFactory lays out and the char offset to start at.
 */
public class BookList implements Serializable {

    public String novel_id;
    public boolean clearCacheBook;

    private int id;
    private String bookname;
    private String chapter_name;
    private String bookpath;
    private long begin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }
}
