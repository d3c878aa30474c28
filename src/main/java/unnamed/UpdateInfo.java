package unnamed;

/**
 * 
 * Clase que almacena informacion acerca de una version para su descarga
 *
 */
class UpdateInfo {
		public String fileName;
		public int[] versionNumbers;
		public String versionName;
		
		@Override
		public String toString(){
			// Needs at least two version numbers, e.g. {1,4} prints "Int: 1.4".
			return "Versión: " + versionName + "\n" + "Int: " + versionNumbers[0] 
						+ "." + versionNumbers[1] + "\n" + "Archivo: " + fileName;
		}
}
