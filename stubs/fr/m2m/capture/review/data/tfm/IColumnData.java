// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.tfm;

import java.util.List;

/**
 * One column of an image.
 */
public interface IColumnData {

  float getHorizontalCoord();

  float getHeight();

  float getValue(float verticalCoord);

  List<IPixelData> getPixels();
}
