// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.data.standard;

/**
 * One sample: an amplitude and its time.
 */
public interface ISampleData {

  float getValue();

  float getTime();
}
