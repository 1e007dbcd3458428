/*
 * Finds video files under a directory and turns each one into a VideoImportFile. addFiles collects
 * the matching regular files and can recurse into subdirectories. getVideoFilename picks the first
 * filename type that parses a file and returns null if none does. For such unparsed files loadMP4s
 * can fall back to a DefaultVideoImportFile, while loadAVIs drops them. Both loaders append to the
 * caller's list rather than replacing its contents.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.filemanager.importdata.SupportedImportFormat;
import solvedex.othersysteminterfaces.VideoFilename;
import solvedex.othersysteminterfaces.VideoFilenameEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class VideoImportFileUtils
{
    /**
     * Fallback for mp4s whose names match no known type. It uses type unknown and labels the file
     * with its raw name.
     */
    public static class DefaultVideoImportFile extends VideoImportFile {

        public DefaultVideoImportFile(File file) {
            super(file, VideoFilenameEnum.unknown, new VideoImportFilename(file.getName()));
        }
    }

    /**
     * Used when the file is described by name, size and modification time. The time is applied to
     * the file before type detection, and the size is passed on, so the disk is read only when the
     * size is zero or less.
     */
    public static VideoImportFile getVideoFilename(String parentDirectory, String mp4FileName, long length, long lastModifiedTime)
    {
        File mp4 = new File(parentDirectory, mp4FileName);
        mp4.setLastModified(lastModifiedTime);
        VideoFilenameEnum fileType = VideoFilenameEnum.getFirstThatParses(mp4);

        if (fileType == null) return null;
        VideoFilename videoFilename = fileType.parse(mp4);

        return new VideoImportFile(mp4, fileType, videoFilename, length);
    }

    public static VideoImportFile getVideoFilename(File mp4)
    {
        VideoFilenameEnum fileType = VideoFilenameEnum.getFirstThatParses(mp4);

        if (fileType == null) return null;
        VideoFilename videoFilename = fileType.parse(mp4);

        return new VideoImportFile(mp4, fileType, videoFilename);
    }

    public static void loadMP4s(File dir, boolean useSubDirs, boolean useDefaultFmtForUnrecognisedFiles,
                                List<VideoImportFile> importFiles) {
        List<File> result = new ArrayList<>();
        addFiles(dir, SupportedImportFormat.mp4, result, useSubDirs);

        for (File f: result) {
            VideoImportFile vif = getVideoFilename(f);

            if (vif == null && useDefaultFmtForUnrecognisedFiles)
                vif = new DefaultVideoImportFile(f);

            if (vif != null)
                importFiles.add(vif);
        }
    }

    /**
     * Minimal filename that stores whatever string it is given and returns it unchanged from
     * toString.
     */
    static class VideoImportFilename extends VideoFilename
    {
        private String name;
        public VideoImportFilename(String name)
        {
            this.fromString(name);
        }
        @Override
        public void fromString(String name)
        {
            this.name = name;
        }
        @Override
        public String toString()
        {
            return name;
        }
    }


    public static void loadAVIs(File dir, boolean useSubDirs, List<VideoImportFile> importFiles) {
        List<File> result = new ArrayList<>();
        addFiles(dir, SupportedImportFormat.avi, result, useSubDirs);

        for (File f: result) {
            VideoImportFile vif = getVideoFilename(f);

            if (vif != null)
                importFiles.add(vif);
        }
    }


    /**
     * A missing root, or a listFiles call that returns null, leaves result unchanged. Entries that
     * are neither directories nor regular files are skipped, and the order follows listFiles.
     */
    public static void addFiles(File root, Predicate<File> filter, List<File> result, boolean useSubDirs) {
        if (!root.exists()) {
            return;
        }
        File[] files = root.listFiles();

        if (files == null)
            return;

        for (File f: files)
        {
            if (f.isDirectory())
            {
                if (useSubDirs)
                    addFiles(f, filter, result, useSubDirs);
            }
            else
            if (f.isFile())
            {
                if (filter.test(f))
                    result.add(f);
            }
        }
    }
}
