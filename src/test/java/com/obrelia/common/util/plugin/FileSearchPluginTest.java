/*
 * Checks that getMp3FilesList groups .mp3 files under the name of the folder that holds them, with
 * each folder's paths sorted. Folders with the same name merge into one key, and other files are
 * left out. With false, only the given folder's own files are listed.
 */
package com.obrelia.common.util.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FileSearchPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates an empty file, and any missing parent folders, below the temporary root.
     */
    private File file(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void foldersOfMp3FilesAreKeyedByNameWithSortedPaths() throws Exception {
        File top = file("top.mp3");
        File b = file("Music/Rock/b.mp3");
        File a = file("Music/Rock/a.mp3");
        // This Rock lies under Old, yet joins the key of Music/Rock.
        File other = file("Old/Rock/c.mp3");
        file("Music/Rock/cover.jpg");
        // Neither non-mp3 file appears, and Empty gets no key.
        file("Music/Empty/notes.txt");

        Map<String, Set<String>> all = new FileSearchPlugin().getMp3FilesList(folder.getRoot(), true);
        assertEquals(new TreeSet<>(Arrays.asList(folder.getRoot().getName(), "Rock")), all.keySet());
        // The merged set is sorted by full path: a, b, then Old's c.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath(), other.getAbsolutePath()),
                Arrays.asList(all.get("Rock").toArray()));

        // With false the search does not descend, so only top.mp3 under the root's name remains.
        Map<String, Set<String>> rootOnly = new FileSearchPlugin().getMp3FilesList(folder.getRoot(), false);
        assertEquals(1, rootOnly.size());
        assertEquals(top.getAbsolutePath(), rootOnly.get(folder.getRoot().getName()).iterator().next());
    }
}
