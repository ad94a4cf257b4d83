/*
 * Rewrites a device serial inside artefact content, and lists the object IDs found in it. Zipped
 * map artefacts are unpacked to a temporary directory; their directories and .tgmap files are
 * listed, and each dreamId attribute is parsed into an ID. Matching serials are rewritten and the
 * directory is zipped into a new temporary file. Gzipped consumption reports are unpacked in
 * memory and rewritten with a regular expression. Both rewrite paths return null when nothing
 * changed.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.Artefact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

public class ReplaceSerialHelper {

    /**
     * Captures the text between dreamId=" and the next quote, non-greedily, so several attributes
     * on one line match separately.
     */
    private static final Pattern DREAM_ID = Pattern.compile(Pattern.quote("dreamId=\"") + "(.*?)" + Pattern.quote("\""));

    /**
     * Returns a new stream owned by the caller, or null for other artefact or content types or
     * when no serial matched.
     */
    public static InputStream replaceSerial(final InputStream in, final Artefact artifact, final int serial, final int newSerial)
            throws IOException {
        try {
            if (artifact.getType() == ArtefactType.MAP && artifact.getContentType().equals("zip")) {
                return handleZipContent(in, artifact, serial, newSerial);
            }
            else if (artifact.getType() == ArtefactType.CONSUMPTION_REPORT && artifact.getContentType().equals("gzip")) {
                return handleGZipContent(in, artifact, serial, newSerial);
            }

            return null;
        }
        finally {
            // Both handlers read the input fully before returning, so closing it here does not cut
            // off the result.
            IOUtils.closeQuietly(in);
        }
    }
    
    /**
     * Only zipped maps are scanned; any other artefact gives an empty set. The set drops duplicate
     * IDs, and values IDUtils cannot parse are skipped.
     */
    public static Collection<ID> getObjectIds(final InputStream in, final Artefact artifact) throws IOException {
    	Set<ID> ids = Sets.newHashSet();
    	
        if (artifact.getType() == ArtefactType.MAP && artifact.getContentType().equals("zip")) {
            File zipDir = Files.createTempDir();
            unzip(zipDir, in);
            
            List<File> files = (new DirectoryLister(FileFilterUtils.or(FileFilterUtils.directoryFileFilter(), FileFilterUtils.suffixFileFilter(".tgmap")))).listFiles(zipDir.getAbsolutePath());            
            for (File file : files) {
                String content = FileUtils.readFileToString(file, "UTF-8");
                Matcher matcher = DREAM_ID.matcher(content);
                while (matcher.find()) {
                	ID id = IDUtils.fromString(matcher.group(1));
                	if (id != null) {
                		ids.add(id);
                	}
                } 
            }
            FileUtils.deleteDirectory(zipDir);
        }
        
        return ids;
    }

    public static InputStream handleZipContent(final InputStream in, final Artefact art, final int serial, final int newSerial)
            throws IOException {
        File zipDir = Files.createTempDir();
        unzip(zipDir, in);

        List<File> files = (new DirectoryLister(FileFilterUtils.or(FileFilterUtils.directoryFileFilter(), FileFilterUtils.suffixFileFilter(".tgmap")))).listFiles(zipDir.getAbsolutePath());

        boolean wasUpdated = false;
        for (File file : files) {
            String content = FileUtils.readFileToString(file, "UTF-8");
            // Only the device serial of the dreamId values is rewritten, as IDs; other numbers and
            // text stay as they are.
            Matcher matcher = DREAM_ID.matcher(content);
            StringBuffer newContent = new StringBuffer();
            while (matcher.find()) {
                ID id = IDUtils.fromString(matcher.group(1));
                // Only IDs whose device index equals serial are replaced. appendReplacement copies
                // the text before each replaced match, and appendTail copies the rest, so other
                // dreamId values come through unchanged.
                if (id != null && id.getDeviceID().getIddIndex() == serial) {
                    id.getDeviceID().setIddIndex(newSerial);
                    // quoteReplacement keeps any $ or backslash in the new text from being read as
                    // a group reference.
                    matcher.appendReplacement(newContent, Matcher.quoteReplacement("dreamId=\"" + IDUtils.toString(id) + "\""));
                }
            }
            matcher.appendTail(newContent);
            if (!content.equals(newContent.toString())) {
                FileUtils.writeStringToFile(file, newContent.toString(), "UTF-8");
                wasUpdated = true;
            }
        }

        if (!wasUpdated) {
            FileUtils.deleteDirectory(zipDir);
            return null;
        }

        // The new zip is a temporary file removed at JVM exit, and the returned stream reads from
        // it.
        File newZipFile = File.createTempFile("art", "zip");
        newZipFile.deleteOnExit();

        Utils.zipDir(newZipFile.getAbsolutePath(), zipDir.getAbsolutePath());

        FileUtils.deleteDirectory(zipDir);

        return new FileInputStream(newZipFile);
    }

    public static InputStream handleGZipContent(final InputStream in, final Artefact art, final int serial, final int newSerial) throws IOException {
        String content = IOUtils.toString(new GZIPInputStream(in), "UTF-8");
        // The serial is replaced where it stands as a whole number, not inside a longer one.
        String newContent = content.replaceAll("(?<![\\d.])" + serial + "(?![\\d.])", Integer.toString(newSerial));

        // Null means the serial never stood as a whole number; e.g. with serial 12, "id 12;"
        // changes, but "123", "512" and "1.12" do not.
        if (content.equals(newContent)) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The gzip stream must be closed before toByteArray so that its trailer is written into
        // the buffer.
        GZIPOutputStream zipout = new GZIPOutputStream(out);
        zipout.write(newContent.getBytes("UTF-8"));
        zipout.close();
        out.close();

        return new ByteArrayInputStream(out.toByteArray());
    }

    public static void unzip(final File destinationFolder, InputStream in) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry = null;
        // The trailing separator stops a sibling folder such as dest2 from passing the prefix
        // check for dest.
        String destinationPath = destinationFolder.getCanonicalPath() + File.separator;
        while ((entry = zis.getNextEntry()) != null) {

            File file = new File(destinationFolder, entry.getName());

            // skip entries that would land outside the destination folder
            if (!file.getCanonicalPath().startsWith(destinationPath)) {
                // An entry such as ../x resolves outside the folder and is dropped without error.
                continue;
            }

            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }

            // Parents are created because a file entry may come before its directory entry, or
            // without one.
            file.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(file);
            IOUtils.copy(zis, fout);
            IOUtils.closeQuietly(fout);
        }

        // Closing the zip stream also closes the given input.
        IOUtils.closeQuietly(zis);
    }
}
