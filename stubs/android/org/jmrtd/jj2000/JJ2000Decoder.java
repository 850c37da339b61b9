/*
 * Stand-in: the JPEG 2000 decoder that multipart.parser.BitmapPart calls (an older jmrtd's JJ2000
 * decoder, not in the served jmrtd 0.7.42). It hands the decoding on to the served edu.ucar:jj2000.
 */
package org.jmrtd.jj2000;

import java.io.IOException;
import java.io.InputStream;

import colorspace.ColorSpace;
import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.Decoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

public class JJ2000Decoder {

    private JJ2000Decoder() {
    }

    /** Decodes a JP2 file or a raw JPEG 2000 codestream into 8-bit ARGB pixels. */
    public static Bitmap decode(InputStream input) throws IOException {
        try {
            ISRandomAccessIO in = new ISRandomAccessIO(input);
            FileFormatReader fileFormat = new FileFormatReader(in);
            fileFormat.readFileFormat();
            if (fileFormat.JP2FFUsed) {
                in.seek(fileFormat.getFirstCodeStreamPos());
            }
            ParameterList defaults = new ParameterList();
            for (String[] parameter : Decoder.getAllParameters()) {
                if (parameter[3] != null) {
                    defaults.put(parameter[0], parameter[3]);
                }
            }
            ParameterList parameters = new ParameterList(defaults);
            HeaderInfo headerInfo = new HeaderInfo();
            HeaderDecoder header = new HeaderDecoder(in, parameters, headerInfo);
            int components = header.getNumComps();
            int[] depth = new int[components];
            for (int c = 0; c < components; c++) {
                depth[c] = header.getOriginalBitDepth(c);
            }
            DecoderSpecs specs = header.getDecoderSpecs();
            BitstreamReaderAgent reader = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, headerInfo);
            InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                    header.createROIDeScaler(header.createEntropyDecoder(reader, parameters), parameters, specs), depth, specs), specs);
            wavelet.setImgResLevel(reader.getImgRes());
            BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depth, parameters);
            if (fileFormat.JP2FFUsed) {
                ColorSpace colorSpace = new ColorSpace(in, header, parameters);
                image = header.createChannelDefinitionMapper(image, colorSpace);
                image = header.createResampler(image, colorSpace);
                image = header.createPalettizedColorSpaceMapper(image, colorSpace);
                image = header.createColorSpaceMapper(image, colorSpace);
            }
            return toBitmap(image);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to decode JPEG 2000 image", e);
        }
    }

    private static Bitmap toBitmap(BlkImgDataSrc image) {
        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int components = image.getNumComps();
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFF000000);
        Coord tiles = image.getNumTiles(null);
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                image.setTile(tx, ty);
                for (int c = 0; c < Math.min(components, 3); c++) {
                    copyComponent(image, c, pixels, width, components == 1 ? 3 : 1, 16 - 8 * c);
                }
            }
        }
        return new Bitmap(pixels, width, height);
    }

    /** Copies component c of the current tile into `channels` colour bytes from bit `shift` down. */
    private static void copyComponent(BlkImgDataSrc image, int c, int[] pixels, int width, int channels, int shift) {
        int tile = image.getTileIdx();
        DataBlkInt block = new DataBlkInt(0, 0, image.getTileCompWidth(tile, c), image.getTileCompHeight(tile, c));
        block = (DataBlkInt) image.getCompData(block, c);
        int x0 = image.getCompULX(c) - image.getImgULX();
        int y0 = image.getCompULY(c) - image.getImgULY();
        int bits = image.getNomRangeBits(c);
        int fixed = image.getFixedPoint(c);
        for (int y = 0; y < block.h; y++) {
            for (int x = 0; x < block.w; x++) {
                int value = (block.data[block.offset + y * block.scanw + x] >> fixed) + (1 << (bits - 1));
                value = Math.max(0, Math.min((1 << bits) - 1, value));
                value = bits > 8 ? value >> (bits - 8) : value << (8 - bits);
                for (int k = 0; k < channels; k++) {
                    pixels[(y0 + y) * width + x0 + x] |= value << (shift - 8 * k);
                }
            }
        }
    }
}
