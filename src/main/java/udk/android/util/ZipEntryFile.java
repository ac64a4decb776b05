/*
 * Presents a zip archive as a tree of File objects, so code written against File listings can
 * browse its entries. The public constructor builds the whole tree at once from the archive's
 * entries; each node keeps the shared ZipFile, its entry name without a trailing slash, its parent
 * and its children. Path, name, parent and directory queries are answered from the tree and the
 * archive rather than from the file system, and the root stands for the archive file itself.
 */
package udk.android.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntryFile extends File {

    private static final long serialVersionUID = -2832955109045587329L;

    private static final String ZIP_SEPARATOR = "/";

    private ZipFile zipFile;

    /**
     * Entry path inside the archive, with no trailing slash; null only on the root.
     */
    private String entryName;

    private List<ZipEntryFile> children;

    private ZipEntryFile parent;

    /**
     * Passed to FileSorter when nodes are compared; it starts at 1 on every node and is changed
     * per node by setSortMethod.
     */
    private int sortMethod;

    public ZipEntryFile(ZipFile zipFile) {
        super(zipFile.getName());
        this.zipFile = zipFile;
        this.children = new ArrayList();
        this.sortMethod = 1;
        // The children are filled in here, so the tree is complete once the constructor returns.
        initZipEntryTree();
    }

    private ZipEntryFile(ZipFile zipFile, String entryName) {
        // The File path joins the archive name and the entry name with '!'; the parent is assigned
        // afterwards by initZipEntry.
        super(zipFile.getName() + "!" + entryName);
        this.zipFile = zipFile;
        this.children = new ArrayList();
        this.entryName = entryName;
        this.sortMethod = 1;
    }

    @Override
    public int compareTo(File file) {
        return FileSorter.compareTo(this.sortMethod, this, file);
    }

    public ZipEntryFile find(String entryName) {
        // Depth-first search by exact entry name; the root's null name never matches, so a hit
        // always comes from a child.
        if (entryName.equals(this.entryName)) {
            return this;
        }

        Iterator iterator = this.children.iterator();
        while (iterator.hasNext()) {
            ZipEntryFile osLifterZipEntry = (ZipEntryFile) iterator.next();
            ZipEntryFile ret = osLifterZipEntry.find(entryName);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    @Override
    public String getAbsolutePath() {
        String absPath = this.zipFile.getName();
        if (!this.isRoot()) {
            absPath += "!" + this.entryName;
        }
        return absPath;
    }

    public List<ZipEntryFile> getChildren() {
        // Returns the internal list itself, so changes to it alter the tree.
        return children;
    }

    @Override
    public String getName() {
        String absPath = getAbsolutePath();
        if (this.isRoot()) {
            File file = new File(absPath);
            return file.getName();
        } else {
            int lastIndex = this.entryName.lastIndexOf(ZIP_SEPARATOR);
            if (lastIndex >= 0) {
                return this.entryName.substring(lastIndex + 1);
            } else {
                return this.entryName;
            }
        }
    }

    @Override
    public File getParentFile() {
        if (this.isRoot()) {
            // The root's parent is the directory that holds the archive on disk; other nodes
            // return their tree parent, which for top-level entries is the root.
            File file = new File(this.zipFile.getName());
            return file.getParentFile();
        } else {
            return this.parent;
        }
    }

    @Override
    public boolean isDirectory() {
        // The root counts as a directory, and so does any node whose name has no ZipEntry of its
        // own, such as parents created for entries that arrive without a directory entry.
        if (AssignChecker.isEmpty(this.entryName)) {
            return true;
        } else {
            ZipEntry zipEntry = this.zipFile.getEntry(this.entryName);
            if (zipEntry == null) {
                return true;
            }
            return zipEntry.isDirectory();
        }
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    public boolean isRoot() {
        return entryName == null && parent == null;
    }

    @Override
    public File[] listFiles() {
        return listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                return true;
            }

        });
    }

    @Override
    public File[] listFiles(FileFilter fileFilter) {
        List filteredChildren = new ArrayList();
        Iterator iterator = this.children.iterator();
        while (iterator.hasNext()) {
            ZipEntryFile child = (ZipEntryFile) iterator.next();
            if (fileFilter != null) {
                boolean filtered = fileFilter.accept(child);
                if (!filtered) {
                    continue;
                }
            }
            filteredChildren.add(child);
        }
        // An array is returned only when AssignChecker.isAssigned accepts the filtered list;
        // otherwise callers get null rather than an empty array.
        if (AssignChecker.isAssigned(filteredChildren)) {
            return (File[]) filteredChildren.toArray(new File[0]);
        }

        return null;
    }

    @Override
    public File[] listFiles(FilenameFilter fileNameFilter) {
        List filteredChildren = new ArrayList();
        Iterator iterator = this.children.iterator();
        while (iterator.hasNext()) {
            ZipEntryFile child = (ZipEntryFile) iterator.next();
            if (fileNameFilter != null) {
                boolean filtered = fileNameFilter.accept(child, child.getName());
                if (!filtered) {
                    continue;
                }
            }
            filteredChildren.add(child);
        }
        if (AssignChecker.isAssigned(filteredChildren)) {
            return (File[])filteredChildren.toArray(new File[0]);
        }

        return null;
    }

    public ZipEntryFile root() {
        if (this.isRoot()) {
            return this;
        }

        return this.parent.root();

    }

    public void setSortMethod(int sortMethod) {
        this.sortMethod = sortMethod;
    }

    private void initZipEntry(String entryName) {

        // The trailing slash is stripped, so the directory entry "a/" and the parent name derived
        // from "a/b.txt" both become "a".
        entryName = entryName.replaceAll(ZIP_SEPARATOR + "$", "");

        // 탐색공간을 줄이기위해 기존에 있다면 패스
        ZipEntryFile existEntryFile = find(entryName);
        if (existEntryFile != null) {
            return;
        }

        // 부모를 찾는다
        ZipEntryFile parent = null;

        // 부모의 이름을 구한다
        int lastIndex = entryName.lastIndexOf(ZIP_SEPARATOR);
        // Missing ancestors are created recursively: "x/y/z.txt" with no directory entries first
        // adds x, then x/y, then the file under it. A name without a slash attaches to the root.
        if (lastIndex >= 0) {
            String parentEntryName = entryName.substring(0, lastIndex);
            parent = find(parentEntryName);
            if (parent == null) {
                initZipEntry(parentEntryName);
                parent = find(parentEntryName);
            }
        } else {
            parent = this;
        }

        ZipEntryFile entryFile = new ZipEntryFile(this.zipFile, entryName);
        parent.children.add(entryFile);
        entryFile.parent = parent;

    }

    private void initZipEntryTree() {
        Enumeration<? extends ZipEntry> entries = this.zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry en = entries.nextElement();
            initZipEntry(en.getName());
        }
    }

}
