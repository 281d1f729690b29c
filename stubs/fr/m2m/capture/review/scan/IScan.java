// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.scan;

import fr.m2m.capture.review.transducer.ITransducer;

/**
 * The scan of the acquisition.
 */
public interface IScan {

  double getTransducerOrientation(ITransducer transducer);
}
