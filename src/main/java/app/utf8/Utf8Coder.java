/*
 * Encodes Java char sequences to UTF-8 and checks byte ranges for well-formed UTF-8, reading and
 * writing memory through UnsafeAccess rather than bounds-checked indexing. encodeUtf8Direct
 * writes into a ByteBuffer at its raw address and then advances the buffer's position. encodeUtf8
 * writes into a byte array from a start index and returns the end index. Both copy a pure-ASCII
 * prefix in a tight loop before switching to the general per-char loop. partialIsValidUtf8 walks a
 * byte range and calls partialState
 * when the range ends partway through a multi-byte sequence.
 */
package app.utf8;

import java.nio.ByteBuffer;

public final class Utf8Coder extends Utf8Processor {
   // Decoder state for a multi-byte sequence cut off before all its trailing bytes were seen.
   public static int partialState(long address, byte[] bytes, int state, int leadByte) {
      switch(leadByte) {
      case 0:
         Utf8Processor processor0 = Utf8Constants.placeholder;
         // Any lead above -12 (0xF4) cannot start a valid sequence, so it is reported as
         // malformed; for example 0xF5 is -11 and gives -1.
         return state > -12 ? -1 : state;
      case 1:
         byte byte1 = UnsafeAccess.getByte(address, bytes);
         Utf8Processor processor1 = Utf8Constants.placeholder;
         return state <= -12 && byte1 <= -65 ? state ^ byte1 << 8 : -1;
      case 2:
         byte firstByte = UnsafeAccess.getByte(address, bytes);
         byte byte2 = UnsafeAccess.getByte(address + 1L, bytes);
         Utf8Processor processor2 = Utf8Constants.placeholder;
         return state <= -12 && firstByte <= -65 && byte2 <= -65 ? state ^ firstByte << 8 ^ byte2 << 16 : -1;
      default:
         throw new AssertionError();
      }
   }

   @Override
   public final void encodeUtf8Direct(CharSequence in, ByteBuffer out) {
      // Reads the buffer's address from the field at UnsafeAccess.addressOffset and adds position
      // and limit to it, so inIx and limit are absolute addresses, not indices.
      long address = UnsafeAccess.unsafe.getLong(UnsafeAccess.addressOffset, out);
      long inIx = address + out.position();
      long limit = address + out.limit();
      int inLength = in.length();
      // Each char needs at least one byte, so more chars than free bytes can never fit. Passing
      // this check does not promise enough room, because later chars may need up to four bytes
      // each.
      if (inLength > limit - inIx) {
         char invalid = in.charAt(inLength - 1);
         int j = out.limit();
         throw new ArrayIndexOutOfBoundsException(new StringBuilder(37).append("Failed writing ").append(invalid).append(" at index ").append(j).toString());
      } else {
         int i;
         // Chars below 128 take exactly one byte each, so the length check above is enough and no
         // per-byte room check is needed; the loop stops at the first non-ASCII char.
         for(i = 0; i < inLength; ++i) {
            char c = in.charAt(i);
            if (c >= 128) {
               break;
            }

            UnsafeAccess.putByte(inIx++, (byte)c);
         }

         if (i == inLength) {
            out.position((int)(inIx - address));
         } else {
            while(i < inLength) {
               char c;
               encode: {
                  c = in.charAt(i);
                  // The room check comes back here because, after the first multi-byte char, the
                  // length check no longer bounds the space used.
                  if (c < 128 && inIx < limit) {
                     UnsafeAccess.putByte(inIx++, (byte)c);
                  } else {
                     // Two-byte form for chars below 2048: the cast keeps the low 8 bits of 960 |
                     // c>>>6, giving 0xC0 plus the top five bits. For 'é' (233): 960 | 3 = 963,
                     // which casts to 0xC3, and 128 | (233 & 63) = 169, which is 0xA9.
                     if (c < 2048 && inIx <= limit - 2L) {
                        UnsafeAccess.putByte(inIx++, (byte)(960 | c >>> 6));
                        UnsafeAccess.putByte(inIx++, (byte)(128 | c & 63));
                        break encode;
                     }

                     // Three-byte form for every char outside the surrogate range 0xD800..0xDFFF.
                     // 480 | c>>>12 casts to 0xE0 plus the top four bits. Surrogates fall through
                     // because they encode only as a pair.
                     if ((c < '\ud800' || '\udfff' < c) && inIx <= limit - 3L) {
                        UnsafeAccess.putByte(inIx++, (byte)(480 | c >>> 12));
                        UnsafeAccess.putByte(inIx++, (byte)(128 | c >>> 6 & 63));
                        UnsafeAccess.putByte(inIx++, (byte)(128 | c & 63));
                        break encode;
                     }

                     // A high surrogate followed by its matching low surrogate becomes one code
                     // point, written as 0xF0 plus the top three bits and three continuation
                     // bytes; the extra ++i consumes the low surrogate. U+1F600 (0xD83D, 0xDE00)
                     // gives F0 9F 98 80.
                     if (inIx <= limit - 4L) {
                        if (i + 1 != inLength) {
                           char low = in.charAt(i + 1);
                           if (Character.isSurrogatePair(c, low)) {
                              int codePoint = Character.toCodePoint(c, low);
                              UnsafeAccess.putByte(inIx++, (byte)(240 | codePoint >>> 18));
                              UnsafeAccess.putByte(inIx++, (byte)(128 | codePoint >>> 12 & 63));
                              UnsafeAccess.putByte(inIx++, (byte)(128 | codePoint >>> 6 & 63));
                              UnsafeAccess.putByte(inIx++, (byte)(128 | codePoint & 63));
                              ++i;
                              break encode;
                           }

                           ++i;
                        }

                        --i;
                        throw new UnpairedSurrogateException(i, inLength);
                     }

                     // This point is reached only when the char does not fit. A lone or mismatched
                     // surrogate is reported as such before the generic out-of-space error.
                     if ('\ud800' <= c && c <= '\udfff') {
                        int ix = i + 1;
                        if (ix == inLength || !Character.isSurrogatePair(c, in.charAt(ix))) {
                           throw new UnpairedSurrogateException(i, inLength);
                        }
                     }

                     throw new ArrayIndexOutOfBoundsException(new StringBuilder(46).append("Failed writing ").append(c).append(" at index ").append(inIx).toString());
                  }
               }

               ++i;
            }

            // Position moves only here, so on any exception it stays unchanged even though some
            // bytes may already have been written.
            out.position((int)(inIx - address));
         }

      }
   }

   @Override
   public final int encodeUtf8(CharSequence inParam, byte[] outParam, int pos, int avail) {
      long outIx = (long)pos;
      long outLim = outIx + (long)avail;
      int inLen = inParam.length();
      // Rejects more chars than avail bytes, and a window pos..pos+avail that runs past the array
      // end. The test is written as length - avail < pos so that pos + avail is never computed
      // there.
      if (inLen > avail || outParam.length - avail < pos) {
         char invalid = inParam.charAt(inLen - 1);
         throw new ArrayIndexOutOfBoundsException(new StringBuilder(37).append("Failed writing ").append(invalid).append(" at index ").append(pos + avail).toString());
      } else {
         int ixParam;
         for(ixParam = 0; ixParam < inLen; ++ixParam) {
            char charParam = inParam.charAt(ixParam);
            if (charParam >= 128) {
               break;
            }

            UnsafeAccess.putByte(outParam, outIx++, (byte)charParam);
         }

         if (ixParam == inLen) {
            // Returns the index just past the last byte written, not a count; for example, pos 10
            // and "abc" return 13.
            return (int)outIx;
         } else {
            while(ixParam < inLen) {
               char cParam;
               encode: {
                  cParam = inParam.charAt(ixParam);
                  if (cParam < 128 && outIx < outLim) {
                     UnsafeAccess.putByte(outParam, outIx++, (byte)cParam);
                  } else if (cParam < 2048 && outIx <= outLim - 2L) {
                     UnsafeAccess.putByte(outParam, outIx++, (byte)(960 | cParam >>> 6));
                     UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | cParam & 63));
                  } else {
                     if ((cParam < '\ud800' || '\udfff' < cParam) && outIx <= outLim - 3L) {
                        UnsafeAccess.putByte(outParam, outIx++, (byte)(480 | cParam >>> 12));
                        UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | cParam >>> 6 & 63));
                        UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | cParam & 63));
                        break encode;
                     }

                     // Unlike m, room for four bytes is checked before pairing. With less room, a
                     // surrogate is tested for a valid pair so the right error, unpaired surrogate
                     // or out of space, is thrown.
                     if (outIx > outLim - 4L) {
                        if ('\ud800' <= cParam && cParam <= '\udfff') {
                           int ix = ixParam + 1;
                           if (ix == inLen || !Character.isSurrogatePair(cParam, inParam.charAt(ix))) {
                              throw new UnpairedSurrogateException(ixParam, inLen);
                           }
                        }

                        throw new ArrayIndexOutOfBoundsException(new StringBuilder(46).append("Failed writing ").append(cParam).append(" at index ").append(outIx).toString());
                     }

                     if (ixParam + 1 != inLen) {
                        char lowSurrogate = inParam.charAt(ixParam + 1);
                        if (Character.isSurrogatePair(cParam, lowSurrogate)) {
                           int codePointParam = Character.toCodePoint(cParam, lowSurrogate);
                           UnsafeAccess.putByte(outParam, outIx++, (byte)(240 | codePointParam >>> 18));
                           UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | codePointParam >>> 12 & 63));
                           UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | codePointParam >>> 6 & 63));
                           UnsafeAccess.putByte(outParam, outIx++, (byte)(128 | codePointParam & 63));
                           ++ixParam;
                           break encode;
                        }

                        ++ixParam;
                     }

                     --ixParam;
                     throw new UnpairedSurrogateException(ixParam, inLen);
                  }
               }

               ++ixParam;
            }

            return (int)outIx;
         }
      }
   }

   // Returns 0 for well-formed input, -1 for malformed input, else the state of an unfinished sequence.
   @Override
   public final int partialIsValidUtf8(byte[] bytes, int offsetParam, int sizeParam) {
      // OR-ing the three values gives a negative result if any one is negative, so a negative
      // offset, a negative size or a size beyond the array length fails one test. sizeParam acts
      // as an end index: offset 3 and size 10 check 7 bytes.
      if ((offsetParam | sizeParam | bytes.length - sizeParam) < 0) {
         throw new ArrayIndexOutOfBoundsException(String.format("Array length=%d, index=%d, limit=%d", bytes.length, offsetParam, sizeParam));
      } else {
         long offset = (long)offsetParam;
         int remaining = (int)((long)sizeParam - offset);
         long address;
         int unoptimizedCount = 0;
         // The prefix scan runs only for 16 or more bytes; shorter ranges go straight to the main
         // loop, which also skips ASCII.
         if (remaining >= 16) {
            // Count the leading ASCII bytes.
            for(address = offset; unoptimizedCount < remaining; ++unoptimizedCount) {
               if (UnsafeAccess.getByte(address++, bytes) < 0) {
                  break;
               }
            }
         }

         // The scan's own address, one past the first non-ASCII byte, is discarded; address
         // restarts at that byte.
         int left = remaining - unoptimizedCount;
         address = offset + unoptimizedCount;

         while(true) {
            while(true) {
               byte leadByte = 0;

               // On a negative byte the loop stops with it in leadByte and address already past
               // it, but left not yet reduced for it.
               while(left > 0) {
                  leadByte = UnsafeAccess.getByte(address++, bytes);
                  if (leadByte < 0) {
                     break;
                  }

                  --left;
               }

               if (left == 0) {
                  return 0;
               }

               --left;
               byte byte1;
               int second;
               // Below -32 (0xE0) is a two-byte lead. If it is the last byte, the lead itself is
               // returned as the unfinished state, which can never be -1 because 0xFF is not below
               // -32.
               if (leadByte < -32) {
                  if (left == 0) {
                     return leadByte;
                  }

                  --left;
                  // Leads below -62 (0xC2) are rejected: 0xC0 and 0xC1 only give overlong forms,
                  // and 0x80..0xBF are stray continuation bytes.
                  if (leadByte >= -62) {
                     byte1 = UnsafeAccess.getByte(address++, bytes);
                     if (byte1 <= -65) {
                        continue;
                     }
                  }

                  return -1;
               }

               // Three-byte lead 0xE0..0xEF. With fewer than two bytes left, partialState gets the
               // lead and the count of bytes left.
               if (leadByte < -16) {
                  if (left < 2) {
                     return partialState(address, bytes, leadByte, left);
                  }

                  left -= 2;
                  byte next = UnsafeAccess.getByte(address++, bytes);
                  // Rejects a second byte that is not a continuation byte, an overlong form (0xE0
                  // needs a second byte of at least 0xA0, i.e. -96) and encoded surrogates (0xED
                  // needs a second byte below 0xA0). The third byte is read only if these tests
                  // pass.
                  if (next > -65 || leadByte == -32 && next < -96 || leadByte == -19 && next >= -96 || UnsafeAccess.getByte(address++, bytes) > -65) {
                     return -1;
                  }
               } else {
                  if (left < 3) {
                     return partialState(address, bytes, leadByte, left);
                  }

                  left -= 3;
                  second = UnsafeAccess.getByte(address++, bytes);
                  if (second > -65) {
                     return -1;
                  }

                  // Adding 112 maps second bytes 0x80..0xBF to -16..47, and the lead's low four
                  // bits are added in bits 28..31; the sum shifted right by 30 is zero only for
                  // valid pairs. Lead 0xF4 adds 2^30, so second 0x8F gives 2^30-1 and passes,
                  // while 0x90 gives 2^30 and fails. Lead 0xF0 adds 0, so 0x80 gives -16 and fails
                  // as overlong.
                  second += 112;
                  if ((second + (leadByte << 28) >> 30 != 0 || UnsafeAccess.getByte(address++, bytes) > -65 || UnsafeAccess.getByte(address++, bytes) > -65)) {
                     return -1;
                  }
               }
            }
         }
      }
   }
}
