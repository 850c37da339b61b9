package nl.galtatia.mrtd.model;

import nl.galtatia.mrtd.util.Completable;

/**
 * Decodes the data of an Image into a platform image of type T.
 */
public interface ImageDecoder<T> {

    Class<T> getReturnType();

    Completable<T> decodeImage(Image image);
}
