/*
 * Saves chapter text to a local file by handing it, with the fixed second argument "chapter", to
 * the reader module's FileUtil.
 */
package com.lorvara.reader.Utils;

/**
 * 章节正文存成本地文件，与阅读页的章节文件在同一目录（阅读页关闭时清空）
 */
public class FileUtil {

    /**
     * @return 文件的绝对路径，写入失败时为 null
     */
    public static String saveChapterReadFile(String content) {
        return com.evrabex.treader.FileUtil.saveChapterReadFile(content, "chapter");
    }
}
