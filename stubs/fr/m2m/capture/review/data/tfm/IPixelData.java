// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.tfm;

/**
 * One pixel of an image.
 */
public interface IPixelData {

  float getValue();

  float getHorizontalCoord();

  float getVerticalCoord();
}
