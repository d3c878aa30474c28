/*
 * Supplies a banner text, the current version and a base address for updates; versions pack as
 * major times 100 plus minor.
 */
package unnamed;

public class ServerInfo implements UpdateSource {
  public static String getBannerText() {
    return "Servidor SMS Alfa v1." + String.format("%1$02d", 17);
  }

  public int getCurrentVersion() {
    return 117;
  }

  /**
   * For example, major 1 and minor 17 give 117, the value getCurrentVersion returns.
   */
  public int encodeVersion(int major, int minor) {
    return major * 100 + minor;
  }

	public String getBaseUrl() {
	  return "http://www.vendor.example/soporte/svs/upg/svs";
  }
}
