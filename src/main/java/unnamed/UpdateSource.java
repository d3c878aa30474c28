package unnamed;

/**
 * Permite actualización desde un servidor.
 * 
 * El esquema de versiones es de la forma mayor.menor.
 * 
 * Debe existir un archivo "<baseUrl>-version.txt" en el servidor. Su primera
 * línea contiene la versión de la forma mayor.menor y su segunda línea la
 * ubicación del archivo de actualización, un archivo TAR comprimido con GZIP.
 * 
 * @see UpdateInfo
 */
public interface UpdateSource {
    
    /** Devuelve el nombre base de la URL para los archivos de actualización.
     * 
     * El servidor debe tener el archivo <baseUrl>-version.txt.
     */
    public String getBaseUrl();
    
    /** Devuelve la versión en números enteros */
    public int getCurrentVersion();
    
    /** Convierte a número entero una versión de la forma A.B */
    public int encodeVersion(int majorRelease, int minorRelease);
}
