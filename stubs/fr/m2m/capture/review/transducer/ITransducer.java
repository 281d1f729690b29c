// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.transducer;

/**
 * A transducer of the acquisition.
 */
public interface ITransducer {
}
