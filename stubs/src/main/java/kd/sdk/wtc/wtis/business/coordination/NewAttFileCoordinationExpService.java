// Stand-in for the sibling SDK's NewAttFileCoordinationExpService, written from this project's calls: the
// extension point a customer plug-in implements to propose the plans of a file created on entry.
package kd.sdk.wtc.wtis.business.coordination;

public interface NewAttFileCoordinationExpService {

    AttFileSchemeDto genAttFileSchemeForEntry(EntryCoordinationParam param);
}
