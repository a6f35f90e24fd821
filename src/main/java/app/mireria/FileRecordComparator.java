/*
 * Compares leftover file records by byte size for a descending sort.
 */
package app.mireria;

import app.mireria.core.FileRecord;

import java.util.Comparator;

/** Orders leftover records largest first. */
class FileRecordComparator implements Comparator<FileRecord> {

    FileRecordComparator(MireRiaFragment fragment) {
    }

    @Override
    public int compare(FileRecord lhs, FileRecord rhs) {
        // Swapped order: sizes 3 and 7 give a positive result, so 7 sorts first.
        return Long.compare(rhs.getSize(), lhs.getSize());
    }
}
