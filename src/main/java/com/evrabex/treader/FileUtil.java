/*
 * Saves chapter text as UTF-8 .txt files in a chapters folder under the app cache, and returns the
 * absolute path or null when writing fails.
 */
package com.evrabex.treader;

import com.lorvara.reader.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 章节正文的本地文件，阅读页关闭时整个目录被清空
 */
public class FileUtil {

    public static String getDirectory() {
        return new File(Application.getContext().getCacheDir(), "chapters").getAbsolutePath();
    }

    /**
     * @return 文件的绝对路径，写入失败时为 null
     */
    public static String saveChapterReadFile(String content, String fileName) {
        File directory = new File(getDirectory());
        // The result is ignored; if the folder can't be made, the stream below throws and null is
        // returned.
        directory.mkdirs();
        File file = new File(directory, fileName + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
