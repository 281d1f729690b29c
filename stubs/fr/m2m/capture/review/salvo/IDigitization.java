// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.salvo;

/**
 * The digitization of a salvo: start and step of its samples.
 */
public interface IDigitization {

  double getDigitStart();

  double getDigitStep();
}
