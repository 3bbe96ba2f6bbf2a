/*
 * Orders files by last-modified time ascending, so the oldest comes first; equal times compare as
 * 0.
 */
package com.alretra.zergling.sunny.cache;

import java.io.File;
import java.util.Comparator;

public class FileLastModifSort implements Comparator<File> {
    public int compare(File arg0, File arg1) {
        return arg0.lastModified() > arg1.lastModified() ? 1 : (arg0.lastModified() == arg1.lastModified() ? 0
                : -1);
    }
}
