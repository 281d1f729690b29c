// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.tfm;

import java.util.Collection;
import java.util.List;

/**
 * A float image.
 */
public interface IImageData {

  float getWidth();

  float getHeight();

  int getColumnCount();

  int getRowCount();

  IImageData limit(float minHorizontalCoord, float maxHorizontalCoord, float minVerticalCoord, float maxVerticalCoord);

  float getValue(float horizontalCoord, float verticalCoord);

  Collection<IPixelData> getPixels();

  List<IColumnData> getColumns();

  List<IRowData> getRows();
}
