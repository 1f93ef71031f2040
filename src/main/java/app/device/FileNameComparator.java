/*
 * Orders remote file items by the name of their underlying file, using case-sensitive
 * lexicographic String.compareTo.
 */
package app.device;

import app.model.RemoteFileItem;

import java.util.Comparator;

public class FileNameComparator implements Comparator<RemoteFileItem> {

  @Override
  public int compare(RemoteFileItem a, RemoteFileItem b) {
    String nameA = a.getiCatchFile().getFileName();
    String nameB = b.getiCatchFile().getFileName();
    return nameA.compareTo(nameB);
  }
}
