// Stand-in for the review program's data-access API, which the review program gives and calls.
package fr.m2m.capture.review.dataAccess;

import fr.m2m.capture.review.data.tfm.IDepthData;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Gives the ATFM profile echo of each trigger.
 */
public interface IAtfmProfileEchoDataAccess {

  float getMinDepth();

  float getMaxDepth();

  Set<Integer> getTriggerIds();

  List<IDepthData> getProfileEcho(int triggerId) throws IOException;
}
