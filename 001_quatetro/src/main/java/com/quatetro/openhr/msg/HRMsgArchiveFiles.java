package com.quatetro.openhr.msg;

import com.quatetro.blob.BlobUtils;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * This message archives a bunch of files.
 */
public class HRMsgArchiveFiles extends AbstractDispatcherMessage {
    /**
     * Allowed archive volume characters: uppercase letters and digits only.
     */
    private final static String VALID_ARCHIVE_VOLUME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";    
    private static final long serialVersionUID = 7165295226384438564L;
    
    /**
     * The class <code>FileToArchive</code> holds a reference to a file on the
     * local file system and the corresponding path in OPENHR.
     * Here is an example about how to use it:
     * 
     * <pre>
     * final FileToArchive fileToArchive = new FileToArchive(new File("/home/user/video.avi"), "[Folder1]/[Folder2]/file.avi");
     * </pre>
     */
    public static class FileToArchive implements Serializable {
        private static final long serialVersionUID = -7065457978809221668L;
        private final File file;
        private final String path;
        
        public FileToArchive(final File file, final String path) {
            Validate.isTrue(file != null, "The given file is null");
            Validate.isTrue(file.exists(), "The given file <" + file.getAbsolutePath() + "> doesn't exist");
            Validate.isTrue(file.isFile(), "The given path <" +  file.getAbsolutePath() + "> doesn't denote a file");
            Validate.isTrue(file.canRead(), "The given file <" +  file.getAbsolutePath() + "> can't be read");
            Validate.isTrue(!StringUtils.isBlank(path), "The given path <" +  path + "> is blank");
            
            this.file = file;
            this.path = path;
        }

        public File getFile() {
            return this.file;
        }

        public String getPath() {
            return this.path;
        }

        @Override
        public String toString() {
            return new StringBuilder(512)
            .append("FileToArchive[file=").append(this.file.getAbsolutePath())
            .append(",path=").append(this.path)
            .toString();
        }
    }
    
    private List<FileToArchive> filesToArchive = new ArrayList<FileToArchive>(); // The list of the files to archive
    private String archiveVolume; // The archive volume used to archive

    @Override
    protected final String getDispatcherServiceName() {
        return "ARCHIVE_FILES";
    }

    @Override
    protected HRResult doCreateResult() {
        return new HRResultArchiveFiles();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());

        // At least one file and at most 99 are allowed, because the count goes into a two-digit
        // field.
        if (this.filesToArchive.size() == 0)
            throw new MessageException("There is no file to archive");
        if (this.filesToArchive.size() > 99)
            throw new MessageException("There are too many files to archive (actual: " + 
                    Integer.toString(this.filesToArchive.size()) + ", max: 99)");
        
        // The volume is optional; when it is null, the 12-character field is sent as blanks.
        if(this.archiveVolume == null)
            addWhitespace(12);
        else
            addString(this.archiveVolume, 12);
        addUInt(this.filesToArchive.size(), 2);
        
        for(final FileToArchive fileToArchive: this.filesToArchive) {
            // The path is written with a three-digit length prefix, and the encoded file size
            // comes after it in an eight-digit field.
            addVariableString(fileToArchive.getPath(), 3);
            
            // Encode file
            final File temporaryFile = File.createTempFile("encoded-file", ".dat");
            BlobUtils.encodeContent(fileToArchive.getFile(), temporaryFile);
            
            // Write file
            addULong(temporaryFile.length(), 8);
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            InputStreamReader inputStreamReader = null;
            try {
                fileInputStream = new FileInputStream(temporaryFile);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                // Uses the platform default charset to read the encoded file.
                inputStreamReader = new InputStreamReader(bufferedInputStream);
                int count = 0;
                final char[] chars = new char[1024];
                do {
                    count = inputStreamReader.read(chars);
                    if(count > 0)
                        addString(new String(chars, 0, count));
                } while(count != -1);
            } finally {
                if(inputStreamReader != null)
                    IOUtils.closeQuietly(inputStreamReader);
                if(bufferedInputStream != null)
                    IOUtils.closeQuietly(bufferedInputStream);
                if(fileInputStream != null)
                    IOUtils.closeQuietly(fileInputStream);
                // Runs even when reading fails, so the temporary file doesn't outlast this
                // message.
                temporaryFile.delete();    
            }
        }
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    @Override
    public String getDescription() {
        final StringBuffer buffer = new StringBuffer(4096);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine("Archive volume = " + quoteValue(this.archiveVolume), 1));
        buffer.append(TString.addIndentLine(Integer.toString(this.filesToArchive.size()) + " file(s) to archive", 1));
        int count = 0;
        for(Iterator<FileToArchive> iter = this.filesToArchive.iterator();iter.hasNext();) {
            final FileToArchive fileToArchive = iter.next();
            final StringBuilder builder = new StringBuilder(512);
            builder.append("File #"); builder.append(Integer.toString(count+1)); builder.append(": ");
            builder.append("File = "); builder.append(quoteValue(fileToArchive.getFile().getAbsolutePath())); builder.append(" / ");
            builder.append("Path = "); builder.append(quoteValue(fileToArchive.getPath()));
            buffer.append(TString.addIndentLine(builder.toString(), 2));
            count++;
        }
        return buffer.toString();
    }

    /**
     * Get the archive volume used to archive the files
     * @return The archive volume used to archive the files
     */
    public String getArchiveVolume() {
        return this.archiveVolume;
    }

    /**
     * <p>Set the archive volume used to archive the given files. The archive 
     * volume is optional, meaning that the value "null" is valid.</p>
     * <p>If defined the archive volume can contain between 1 and 12 characters 
     * including:</p>
     * <p><code>A-Z</code> and <code>0-9</code></p>
     * 
     * @param archiveVolume The archive volume used to archive the files
     */
    public void setArchiveVolume(String archiveVolume) {
        // Null is valid and means no volume; any other value must be 1 to 12 characters from A-Z
        // and 0-9.
        if(archiveVolume != null) {
            Validate.isTrue(!StringUtils.isBlank(archiveVolume), "The given archive volume <" + archiveVolume + "> is blank");
            Validate.isTrue(archiveVolume.length() <= 12, "The given archive volume name <" + archiveVolume + "> is too long (12 chars max)");    
            Validate.isTrue(StringUtils.containsOnly(archiveVolume, VALID_ARCHIVE_VOLUME_CHARS), "The given archive volume name <" + archiveVolume + "> contains at least an invalid character. Valid characters are [" + VALID_ARCHIVE_VOLUME_CHARS + "]");         
        }
        this.archiveVolume = archiveVolume;
    }

    /**
     * Add a file to archive
     * @param fileToArchive The file to add to the files to archive list
     */
    public void addFileToArchive(FileToArchive fileToArchive) {
        Validate.isTrue(fileToArchive != null, "The given file to archive is null");
        this.filesToArchive.add(fileToArchive);
    }
    
    /**
     * Add several files to the files to archive list
     * @param collection The collection of  files to archive
     */
    public void addFilesToArchive(Collection<FileToArchive> collection) {
        Validate.isTrue(collection != null, "The given collection is null");
        // Elements aren't checked for null; a null entry would fail only when the message is
        // written or described.
        this.filesToArchive.addAll(collection);
    }
    
    /**
     * Gets the file to archive count
     * @return The file to archive count
     */
    public int getFileToArchiveCount() {
        return this.filesToArchive.size();
    }
    
    /**
     * Gets the file to archive list
     * @return a copy of the file to archive list
     */
    public List<FileToArchive> getFilesToArchive() {
        return new ArrayList<FileToArchive>(this.filesToArchive);
    }

    @Override
    public String getExecutableCode() {
        return "*ARCHIV";
    }
};
