// Stand-in for the HR layer's HRPlugInProxyFactory, written from this project's calls: see HRPluginProxy.
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(Object scene, Class<T> type, String extensionPoint, Object filter) {
        return new HRPluginProxy<>();
    }
}
