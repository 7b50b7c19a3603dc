/*
 * Lists the subdirectories and files of one folder, defaulting to the public Documents directory,
 * as DirectoryOrFileInfo items ready to sort. The overloads taking a list of extensions store it
 * in the shared filterExts field, and the no-argument overload empties it. The overloads taking
 * only a path leave the field as it is, so they filter by whatever the last such call stored.
 * Directories are listed first, then the files that pass validFileExt, each carrying a
 * FileInformation with its name, size and modification time. Sorting goes through
 * DirectoryOrFileInfo.compareTo, which keeps directories together and orders files by name or by
 * formatted time.
 */
package com.PriveRio.FileDirectoryPicker.Logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileManager {

    private static final String TAG = "FileManager";
    /**
     * Extensions a file must end in, without the leading dot and compared case-sensitively; while
     * empty, every file is accepted.
     */
    private ArrayList<String> filterExts;

    Context context;

    public FileManager(Context c){
        context = c;
        filterExts = new ArrayList<>();
    }

    /**
     * Falls back to /mnt/sdcard if asking the platform for the public Documents directory throws.
     */
    public static File getStoragePublicPath(){
        File file;
        try{
            file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS);
        }catch(Exception e){
            e.printStackTrace();
            file = new File("/mnt/sdcard");
        }
        return file;
    }

    /**
     * Absolute path of getStoragePublicPath; every listing without a usable path starts here.
     */
    public static String getDefaultPath(Context mContext){
        return getStoragePublicPath().getAbsolutePath();
    }

    /**
     * Clears any earlier extension filter, then lists the default directory newest first.
     */
    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure(){
        if(filterExts == null){
            filterExts = new ArrayList<>();
        }
        filterExts.clear();
        return getFilesAndDirectoryStructure(getDefaultPath(context));
    }

    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure(ArrayList<String> _filterExts) {
        return getFilesAndDirectoryStructure(_filterExts, SORT_BY_DATE_DESC);
    }

    /**
     * Copies the caller's extensions into filterExts, so later changes to their list don't affect
     * filtering; a null list leaves the filter empty, which accepts every file.
     */
    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure(ArrayList<String> _filterExts, int sortOrder) {
        if(filterExts == null){
            filterExts = new ArrayList<>();
        }
        filterExts.clear();
        if(_filterExts != null){
            filterExts.addAll(_filterExts);
        }
        return getFilesAndDirectoryStructure(getDefaultPath(context), sortOrder);
    }

    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure(String path){
        return getFilesAndDirectoryStructure(path, SORT_BY_DATE_DESC);
    }

    public ArrayList<DirectoryOrFileInfo>getFilesAndDirectoryStructure(String _path
            , int sortOrder){
        ArrayList<DirectoryOrFileInfo> items = new ArrayList<>();
        // An empty path or the emulated storage root is redirected to the Documents directory, so
        // browsing there lands in the default folder instead.
        if(TextUtils.isEmpty(_path) || "/storage/emulated/0".equalsIgnoreCase(_path)){
            _path = getDefaultPath(context);
        }
        File path = new File(_path);
        String [] dirs = path.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return new File(current, name).isDirectory();
            }
        });
        // File.list returns null when the path is missing or not a directory, and the caller then
        // gets an empty list.
        if(dirs == null){
            return items;
        }
        // Directory entries get no FileInformation and keep sortOrder 0; they sort before every
        // file and tie with each other.
        for(int i=0;i<dirs.length;i++){
            DirectoryOrFileInfo info = new DirectoryOrFileInfo();
            info.isDirectory = true;
            info.directory = dirs[i];
            items.add(info);
        }

        // This second pass keeps only regular files whose extension passes validFileExt against
        // the current filterExts.
        String [] fileNames = path.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return new File(current, name).isFile()
                        && validFileExt(name);
            }
        });
        for(int i=0;i<fileNames.length;i++){
            DirectoryOrFileInfo info = new DirectoryOrFileInfo();
            info.isDirectory = false;
            FileInformation fileinfo = new FileInformation();
            fileinfo.fileName = fileNames[i];
            fileinfo.setFileInfo(path, fileNames[i]);
            info.fileInformation = fileinfo;
            // Each file stores the requested order so that its compareTo knows whether to compare
            // names or times.
            info.setSortOrder(sortOrder);
            items.add(info);
        }

        // The DESC cases sort as their ASC case does and then reverse the list, so the
        // directories end up last. compareTo reads each item's own sortOrder.
        switch(sortOrder){
            case SORT_BY_NAME_ASC:
                Collections.sort(items);
                break;

            case SORT_BY_NAME_DESC:
                Collections.sort(items);
                Collections.reverse(items);
                break;

            case SORT_BY_DATE_ASC:
                Collections.sort(items);
                break;

            case SORT_BY_DATE_DESC:
                Collections.sort(items);
                Collections.reverse(items);
                break;
        }
        return items;
    }

    /**
     * Accepts every name while the filter is empty; otherwise the text after the last dot must
     * equal a filter entry exactly. Example: "photo.JPG" gives "JPG", which matches "JPG" but not
     * "jpg" or ".jpg". "archive.tar.gz" gives "gz", and "README" has no dot, so its whole name is
     * taken as the extension. An empty name is accepted.
     */
    private boolean validFileExt(String fname) {
        String ext;
        boolean result=true;

        if(filterExts != null && filterExts.size() == 0){
            result = true;
            return result;
        }
        try {
            if(!TextUtils.isEmpty(fname)){
                String [] arr = fname.split("\\.");
                if(arr == null || arr.length <= 0 ){
                    result = false;
                    return result;
                }
                ext=arr[arr.length-1];
                if(!this.filterExts.contains(ext)){
                    result=false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "*** Exception: "+e.getMessage());
        }

        return result;
    }

    /**
     * Values for sortOrder; names compare with String.compareTo, so uppercase letters sort before
     * lowercase, e.g. "Zeta" before "alpha".
     */
    public static final int SORT_BY_NAME_ASC = 0;
    public static final int SORT_BY_NAME_DESC = 1;
    public static final int SORT_BY_DATE_ASC = 2;
    public static final int SORT_BY_DATE_DESC = 3;

    /**
     * Per-file data that setFileInfo reads from the file on disk; the caller sets fileName
     * separately.
     */
    public class FileInformation{
        protected String fileName;
        protected long fileSize;
        protected long modifiedTime;

        public void setFileName(String name){
            this.fileName = name;
        }
        /**
         * Both values come from File.lastModified (milliseconds since the epoch) and File.length
         * (bytes); if reading throws, they keep their previous values, 0 for a fresh object.
         */
        public void setFileInfo(File path, String fname){
            if(!TextUtils.isEmpty(fname)){
                try{
                    modifiedTime = new File(path, fname).lastModified();
                    fileSize = new File(path, fname).length();
                }catch(Exception e){
                }
            }
        }

        public String getFileName(){
            return fileName;
        }

        public long getModifiedTime(){
            return modifiedTime;
        }

        /**
         * The zero-padded "yyyy-MM-dd HH:mm:ss" form makes string order match time order, which
         * the date sort depends on. It resolves only to the second, so files changed within the
         * same second compare equal; the device's default time zone is used.
         */
        public String getModifiedTimeString(){
            try{
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return f.format(new Date(modifiedTime));
            }catch(Exception e){
                e.printStackTrace();
                return "";
            }
        }
        public long getFileSize(){
            return fileSize;
        }
    }
    /**
     * Wraps either a directory name (directory set, fileInformation null) or a file
     * (fileInformation set); selected is a flag for callers and plays no part in sorting.
     */
    public class DirectoryOrFileInfo implements Comparable {
        protected boolean isDirectory;
        protected String directory;
        protected FileInformation fileInformation;

        protected boolean selected = false;

        protected int sortOrder;

        public DirectoryOrFileInfo(){

        }
        public boolean isDirectory() {
            return isDirectory;
        }
        public String getDirectory(){
            return directory;
        }

        public boolean isSelected(){
            return selected;
        }

        public void setSelected(boolean seled){
            this.selected = seled;
        }

        public FileInformation getFileInformation(){
            return fileInformation;
        }

        public void setSortOrder(int ret){
            this.sortOrder = ret;
        }
        @Override
        public int compareTo(Object arg0) {
            // A directory comes before every file and ties with another directory, so the order
            // stays consistent whatever the mix.
            int result=0;
            DirectoryOrFileInfo fi = (DirectoryOrFileInfo)arg0;
            if(isDirectory || fi.isDirectory){
                return isDirectory == fi.isDirectory ? 0 : (isDirectory ? -1 : 1);
            }

            // Switches on this item's sortOrder, not the argument's; every file in one listing
            // gets the same value, so the two agree.
            switch(sortOrder){
                case SORT_BY_NAME_ASC:
                case SORT_BY_NAME_DESC:
                    // A missing or empty name on either side yields 0, and because
                    // Collections.sort is stable the pair then keeps its listing order.
                    if (fileInformation != null
                            && !TextUtils.isEmpty(fileInformation.getFileName())
                            && fi != null){
                        FileInformation target = fi.fileInformation;
                        if(target != null && !TextUtils.isEmpty(target.getFileName())){
                            result=fileInformation.getFileName().compareTo(target.getFileName());
                        }
                    }else{
                        result=0;
                    }
                    break;

                case SORT_BY_DATE_ASC:
                case SORT_BY_DATE_DESC:
                    if (fileInformation != null
                            && !TextUtils.isEmpty(fileInformation.getModifiedTimeString())
                            && fi != null){
                        FileInformation target = fi.fileInformation;
                        if(target != null && !TextUtils.isEmpty(target.getModifiedTimeString())){
                            result=fileInformation.getModifiedTimeString().compareTo
                                    (target.getModifiedTimeString());
                        }
                    }else{
                        result=0;
                    }
                    break;
            }
            return result;
        }
    }
}
