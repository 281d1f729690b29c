// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.tfm;

import java.util.List;

/**
 * One row of an image.
 */
public interface IRowData {

  float getVerticalCoord();

  float getWidth();

  float getValue(float horizontalCoord);

  List<IPixelData> getPixels();
}
