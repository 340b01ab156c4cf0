package unnamed;

import com.telbevex.cloudz.model.guest.AllFilesModel;

import java.util.Comparator;

public final class AllFilesDateComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByDateOpened((AllFilesModel) o1, (AllFilesModel) o2);
    }

    /**
     * Takes two files and compare them by date they were opened
     * @param fm1 First file to compare
     * @param fm2 Second file to compare
     * @return -1 if fm1 was opened after fm2, 1 if before, 0 if at the same time
     */
    public int compareByDateOpened(AllFilesModel fm1, AllFilesModel fm2) {
        // The newest opened date sorts first. Both dates must be non-null.
        return Long.compare(fm2.getDateOpened().getTime(), fm1.getDateOpened().getTime());
    }
}
