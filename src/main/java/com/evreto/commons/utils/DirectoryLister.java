/*
 * Collects the regular files under a directory tree by extending Commons IO's DirectoryWalker,
 * whose walk calls handleFile for each file it visits. An optional FileFilter limits what is
 * walked, and -1 means no depth limit. listFileNames returns bare names ordered oldest first by
 * modification time; listFiles returns File objects in walk order.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class DirectoryLister extends DirectoryWalker {

    public DirectoryLister() {
        super();
    }

    public DirectoryLister(FileFilter filter) {
        super(filter, -1);
    }

    public List<String> listFileNames(String location) {
        List<String> results = Lists.newArrayList();

        // If the walk fails the result stays empty, because names are added only after a
        // successful walk and sort.
        try {
            List<File> files = Lists.newArrayList();
            walk(new File(location), files);

            // Sorted by last-modified time, oldest first. Only names are returned, so files with
            // the same name in different subdirectories both appear.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });

            for (File file : files) {
                results.add(file.getName());
            }

        } catch (IOException e) {
        }

        return results;
    }

    public List<File> listFiles(String location) {
        List<File> files = Lists.newArrayList();
        // If the walk fails, the files gathered before the error are returned.
        try {
            walk(new File(location), files);
        } catch (IOException e) {
        }
        return files;
    }

    @Override
    protected void handleFile(File file, int depth, Collection results) {
        if (file.isFile()) {
            results.add(file);
        }
    }
}
