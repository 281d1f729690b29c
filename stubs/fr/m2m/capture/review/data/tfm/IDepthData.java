// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.tfm;

/**
 * One point of a profile echo.
 */
public interface IDepthData {

  float getDepth();

  float getHorizontalCoord();
}
