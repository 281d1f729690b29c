// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.scan;

/**
 * The encoded position of one trigger.
 */
public interface IEncodedPositionData {

  double getMainAxisCoord();

  double getSecondAxisCoord();

  double getSkew();
}
