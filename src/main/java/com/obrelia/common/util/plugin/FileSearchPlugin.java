package com.obrelia.common.util.plugin;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Finds the storage roots and the folders of mp3 files below them.
 */
public class FileSearchPlugin {

    private static final String APP_FILES_DIR = "/Android/data/";

    /**
     * The primary external storage and each secondary volume that holds app files, cut back to
     * the volume's root. Only roots that exist and can be read are given, each once.
     */
    public List<File> getStoragePath(Context context) {
        List<File> roots = new ArrayList<>();
        addRoot(roots, Environment.getExternalStorageDirectory());
        for (File filesDir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (filesDir != null) {
                String path = filesDir.getAbsolutePath();
                int appDir = path.indexOf(APP_FILES_DIR);
                addRoot(roots, appDir > 0 ? new File(path.substring(0, appDir)) : filesDir);
            }
        }
        return roots;
    }

    private void addRoot(List<File> roots, File root) {
        if (root != null && root.isDirectory() && root.canRead()) {
            for (File known : roots) {
                if (known.getAbsolutePath().equals(root.getAbsolutePath())) {
                    return;
                }
            }
            roots.add(root);
        }
    }

    /**
     * Every folder at the root, and below it when recursive, that holds files named *.mp3, keyed
     * by the folder's name. Each value is the sorted set of those files' absolute paths; folders
     * of the same name share one entry.
     */
    public Map<String, Set<String>> getMp3FilesList(File root, boolean recursive) {
        Map<String, Set<String>> folders = new TreeMap<>();
        collectMp3Files(root, recursive, folders);
        return folders;
    }

    private void collectMp3Files(File dir, boolean recursive, Map<String, Set<String>> folders) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectMp3Files(file, true, folders);
                }
            } else if (file.getName().endsWith(".mp3")) {
                Set<String> paths = folders.get(dir.getName());
                if (paths == null) {
                    paths = new TreeSet<>();
                    folders.put(dir.getName(), paths);
                }
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
