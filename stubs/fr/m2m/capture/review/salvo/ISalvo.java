// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.salvo;

/**
 * A salvo: its sweep of shots and its digitization.
 */
public interface ISalvo {

  ISweep getSweep();

  IDigitization getDigitization();
}
