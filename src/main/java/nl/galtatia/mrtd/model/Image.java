package nl.galtatia.mrtd.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.util.Completable;

/**
 * Model for images.
 */
public class Image implements Serializable {

    /** Serialization identifier. */
    private static final long serialVersionUID = 1L;

    /** Logger for this class. */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");

    /**
     * Currently registered decoders.
     */
    protected static final Map<Class<?>,ImageDecoder<?>> decoders = new HashMap<Class<?>,ImageDecoder<?>>();

    /**
     * Image color space.
     */
    public enum ImageColorSpace {
        UNSPECIFIED,
        RGB24,
        YUV422,
        GRAY8,
        OTHER
    }

    /**
     * Supported image data types.
     */
    public enum ImageDataType {
        /**
         * JPEG.
         */
        TYPE_JPEG,
        /**
         * JPEG2000.
         */
        TYPE_JPEG2000,
        /**
         * Wavelet Scalar Quantization 
         */
        TYPE_WSQ,
        /**
         * Portable Network Graphics
         */
        TYPE_PNG
    }

    /** Width in number of pixels. */
    private int width;
    
    /** Height in number of pixels. */
    private int height;
    
    /** Type of the image data (as a MIME type). */
    protected String mimeType;
    
    /**
     * Image data.
     */
    private byte[] imageData;

    /** SHA256 checksum of the image data. */
    private byte[] sha256Sum;

    /** Whether this image should be rendered, if possible. */
    private boolean isRenderable;

    /**
     * Constructor.
     * 
     * @param width width in pixels.
     * @param height height in pixels.
     * @param mimeType type MIME type of the image data.
     */
	public Image(int width, int height, String mimeType) {
		// A null stream gives an image with no data and no checksum.
		this(width, height, mimeType, (InputStream)null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param width width in pixels.
	 * @param height height in pixels.
	 * @param mimeType type MIME type of the image data.
	 * @param imageIn stream with the image data.
	 */
    public Image(int width, int height, String mimeType, InputStream imageIn) {
    	// The stream is read to its end here but never closed, so the caller keeps ownership of
    	// it.
    	this(width, height, mimeType, toByteArray(imageIn), true);
    }

    /**
     * Constructor.
     * 
     * @param width width in pixels.
     * @param height height in pixels.
     * @param mimeType type MIME type of the image data.
     * @param imageIn stream with the image data.
     * @param isRenderable whether this image should be rendered, if possible.
     */
    Image(int width, int height, String mimeType, InputStream imageIn,
    		boolean isRenderable) {
    	this(width, height, mimeType, toByteArray(imageIn), isRenderable);
    }

    /**
     * Constructor.
     * 
     * @param width width in pixels.
     * @param height height in pixels.
     * @param mimeType type MIME type of the image data.
     * @param data contents of the file as {@code byte[]}.
     * @param isRenderable whether this image should be rendered, if possible.
     */
    Image(int width, int height, String mimeType, byte[] data, boolean isRenderable) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;

        // Null and empty data are both stored as null. getImageData and getImage then return null,
        // and no checksum is computed.
        if (data == null || data.length == 0) {
        	imageData = null;
        } else {
        	// The array is copied so later changes by the caller cannot alter the image or drift
        	// from the checksum below.
        	imageData = new byte[data.length];
        	System.arraycopy(data, 0, imageData, 0, data.length);
        	// If SHA-256 is unavailable, the checksum stays null and the image is still built.
        	// putSHA256Hash may set the checksum afterwards.
        	try {
        		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        		sha256Sum = sha256.digest(data);
        	} catch (NoSuchAlgorithmException nsae) {
        		LOGGER.log(Level.SEVERE, "Cannot get SHA-256 algorithm", nsae);
        	}
        }
        
        this.isRenderable = isRenderable;
    }

    /**
     * This constructor is the same as the one above, but with {@code ImageDataType}s for MIME types.
     * 
     * @param width width in pixels.
     * @param height height in pixels.
     * @param type type of the image data.
     * @param imageIn stream with the image data.
     */
	public Image(int width, int height, ImageDataType type, InputStream imageIn) {
        this(width, height, toMimeType(type), imageIn);
    }

    /**
     * This constructor is the same as the one above, but with {@code ImageDataType}s for MIME types.
     * 
     * @param width width in pixels.
     * @param height height in pixels.
     * @param type type of the image data.
     * @param imageIn stream with the image data.
     * @param isRenderable whether this image should be rendered, if possible.
     */
    public Image(int width, int height, ImageDataType type, InputStream imageIn,
    		boolean isRenderable) {
        this(width, height, toMimeType(type), imageIn, isRenderable);
    }

	/**
	 * This constructor is the same as the one above, but with {@code ImageDataType}s for MIME types.
	 * 
	 * @param width width in pixels.
	 * @param height height in pixels.
	 * @param type type of the image data.
	 * @param imageData contents of the file as {@code byte[]}.
	 */
	public Image(int width, int height, ImageDataType type, byte[] imageData) {
    	this(width, height, toMimeType(type), imageData, true);
    }
	
	/**
	 * Adds image decoder.
	 * 
	 * @param imageDecoder the image decoder.
	 */
	public final static void addDecoder(final ImageDecoder<?> imageDecoder) {
		// Decoders are keyed by the type they return, so a second decoder for the same type
		// replaces the first. getImage relies on this key to cast its result.
		decoders.put(imageDecoder.getReturnType(), imageDecoder);
	}
	
	/*
	 * Helper method to read input stream
	 */
	private static byte[] toByteArray(InputStream inputStream) {
    	if (inputStream == null) {
    		return null;
    	}

    	ByteArrayOutputStream outputStream = null;
    	try {
	    	byte[] buffer = new byte[1024];
	    	int read;
	    	byte[] data;
	    	outputStream = new ByteArrayOutputStream();
	    	// read may fill fewer than 1024 bytes, so only the bytes actually read are written.
	    	while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
	    		outputStream.write(buffer, 0, read);
	    	}
	    	outputStream.flush();
	    	data = outputStream.toByteArray();
	    	// An empty stream yields null, matching the constructor's rule that empty data means
	    	// no data.
	    	if (data.length == 0) {
	    		return null;
	    	}
	    	return data;
    	} catch (IOException ioe) {
    		LOGGER.log(Level.WARNING, "Unexpected IO exception", ioe);
    		return null;
    	} finally {
    		if (outputStream != null) {
    			try {
    				outputStream.close();
    			} catch (IOException ioe) {
    				LOGGER.log(Level.FINE, "Ignored", ioe);
    			}
    		}
    	}
	}

	/*
     * Convert image type to mime type.
     */
    public static String toMimeType(ImageDataType type) {
        // A null type throws NullPointerException from the switch. The default is reached only for
        // enum constants without a case here.
        switch (type) {
        case TYPE_PNG:
            return "image/png";
        case TYPE_JPEG:
            return "image/jpeg";
        case TYPE_JPEG2000:
            return "image/jp2";
        case TYPE_WSQ:
            return "image/x-wsq";
        default:
            throw new IllegalArgumentException("Unknown image type");
        }
    }
    
    /**
     * Equality uses width, height, MIME type and checksum, not the raw bytes or isRenderable. Two
     * images whose checksums are both null match on that field whatever their data.
     */
    @Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Image other = (Image) obj;
		if (height != other.height) {
			return false;
		}
		if (mimeType == null) {
			if (other.mimeType != null) {
				return false;
			}
		} else if (!mimeType.equals(other.mimeType)) {
			return false;
		}
		if (!Arrays.equals(sha256Sum, other.sha256Sum)) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}
    
    /**
     * Gets the image height.
     * 
     * @return the image height.
     */
    public int getHeight() {
        return height;
    }

    /**
	 * Returns the decoded version of the image.
	 * 
	 * @param <T> the return type of the image.
	 * @param returnType the return type of the image.
	 * 
	 * @return the decoded version of the image.
	 */
	@SuppressWarnings("unchecked")
	public <T> Completable<T> getImage(Class<T> returnType) {
		// The renderable check comes first, so a non-renderable image throws even when no decoder
		// or data exists.
		if (!isRenderable) {
			throw new IllegalStateException("Image should not be rendered");
		}
		// Returns null rather than throwing when no decoder is registered for the type or the
		// image has no data.
		if (!decoders.containsKey(returnType)) {
			return null;
		}
		ImageDecoder<?> imageDecoder = decoders.get(returnType);
		if (imageData == null || imageData.length == 0) {
			return null;
		}
		// The unchecked cast holds because addDecoder stores each decoder under its own return
		// type.
		return (Completable<T>) imageDecoder.decodeImage(this);
	}

	/**
     * Gets the image data.
     * 
     * @return the data.
     */
    public InputStream getImageData() {
    	if (imageData == null || imageData.length == 0) {
    		return null;
    	}
        return new ByteArrayInputStream(imageData);
    }
    
    /**
     * Gets image data as byte array.
     * 
     * @return the image data as byte array.
     */
    public byte[] getImageDataBytes() {
    	// A copy is returned so callers cannot change the stored data.
    	return imageData == null ? null : Arrays.copyOf(imageData, imageData.length);
    }

    /**
     * Gets the encoded image MIME type.
     * 
     * @return the MIME type.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Gets the SHA-256 checksum of the image data.
     * 
     * @return the SHA-256 checksum of the image data, or {@code null} if it has not been recorded.
     */
    public byte[] getSha256Sum() {
    	return sha256Sum == null ? null : Arrays.copyOf(sha256Sum, sha256Sum.length);
    }
    
    /**
     * Gets the image width in number of pixels.
     * 
     * @return the image width in number of pixels.
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * Uses the same fields as equals, so equal images hash alike.
     */
    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 1;
    	result = prime * result + height;
    	result = prime * result
    			+ ((mimeType == null) ? 0 : mimeType.hashCode());
    	result = prime * result + Arrays.hashCode(sha256Sum);
    	result = prime * result + width;
    	return result;
    }

    /**
     * Whether this image should be rendered if it can be rendered.
     * 
     * @return whether this image should be rendered if it can be rendered.
     */
	public boolean isRenderable() {
		return isRenderable;
	}

	/**
	 * Stores the SHA-256 hash of the image data, unless one is already present.
	 * 
	 * @param sha256sum the SHA-256 hash of the image data
	 */
	public void putSHA256Hash(byte[] sha256sum) {
		// The first hash wins: one computed in the constructor or set earlier is never replaced,
		// and a null argument is ignored.
		if (this.sha256Sum != null) {
			return;
		}
		if (sha256sum != null) {
			this.sha256Sum = Arrays.copyOf(sha256sum, sha256sum.length);
		}
	}

	@Override
    public String toString() {
        return "Image [width=" + width + ", height=" + height + "]";
    }
}
