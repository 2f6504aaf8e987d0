/*
 * Holds a positioned record with map, tile, sheet and label fields, alongside static helpers. The
 * range checks can read an int as unsigned through toUnsigned, so values past Integer.MAX_VALUE
 * can be compared against bounds above two billion. buildFrame turns a seed's last four digits
 * into a Sprite id and column. readRecordString and writeRecordString keep one UTF string per
 * record in a named RMS record store, keyed by record ID. Each of them opens the store for the one
 * call, so no store handle is kept between calls.
 */
package work.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import work.constants.Sprite;

public class PhoneRecord {
   public int mapX,mapY;
   public short width;
   public short height;
   public int timeStamp;
   public short tileX;
   public short tileY;
   public byte layer;
   public short sheetX;
   public short sheetY;
   public int seed;
   public byte flags;
   public String label;
   public int count;

   /**
    * Sets label to an empty string and casts width to a short, so values outside -32768..32767
    * wrap; height and the other fields keep their zero defaults.
    */
   public PhoneRecord(int mapX, int mapY, int width) {
      this.label="";
      this.mapX = mapX;
      this.mapY = mapY;
      this.width = (short)width;
   }

   /**
    * Reads num as unsigned and accepts it only when loc is 1 or 2; any other loc gives false. For
    * loc 1, b is c+309000000, and the spans b..b+99999 and b+100000..b+199999 meet, so together
    * they cover b..b+199999.
    */
   public static boolean isValidNumber( byte loc, int num) {
      long c=2000000000,b;
      switch(loc) {
         case 1:
            if((toUnsigned(num) >= (b=c+309000000L) && toUnsigned(num) <= b + 99999L) || (toUnsigned(num) >= b + 100000L && toUnsigned(num) <= b + 199999L))  return true;
            break;
         case 2:
            if(toUnsigned(num) >= (b=c+303000000L) && toUnsigned(num) <= b + 2999999L) return true;
      }
      
      return false;
   }
	
   /**
    * Returns the unsigned value of the int's 32 bits: a negative gains 2^32, so -1 becomes
    * 4294967295, and a non-negative value is returned unchanged.
    */
   public static long toUnsigned(int number) {
      long l=number;
      if (number < 0) return l = l + ( 1L<<32);
      return l;
   }

	/**
	 * Returns true when number lies inside the closed span tied to range; a range not in the
	 * switch, such as 12 or 99, gives false. Every case except 21 compares the signed value, so
	 * negative bounds match ints whose top bit is set.
	 */
	public static boolean isInNumberRange(int range, int number) {
		long l=number;
		switch(range) {
           case 0:
             if(l>=100000L&&l<=99999999L) return true;
             break;
           case 1:
             if(l>=100000000L&&l<=199999999L) return true;
             break;
           case 2:
             if(l>=200000000L&&l<=299999999L) return true;
             break;
           case 3:
             if(l >= 300000000L && l <= 300000000l + 99999999l) return true;
             break;
           case 4:
             if(l>=400000000L&&l<=499999999L) return true;
             break;
           case 5:
             if(l>=500000000L&&l<=599999999L) return true;
             break;
           case 6:
             if(l>=600000000L&&l<= 700*1000000L - 1) return true;
             break;
           case 7:
             if(l>=7*100000000L&&l<=799999999L) return true;
             break;
           case 8:
             if(l>=8*100000000L&&l<=899999999L) return true;
             break;
		   case 9:
             if(l>=900000000L&&l<=999999999L) return true;
             break;
           case 10:
             if(l>=1000000000L&&l<=1099999999L) return true;
             break;
           case 11:
             if(l >= 1110000000L&&l<=1199999999L) return true;
             break;
           case 15:
             if(l>=1500000000L&&l<=1599999999L) return true;
             break;
           case 16:
             // Spans can overlap: case 16 reaches 1789999999 and so contains all of case 17, and
             // case 11 contains case 31.
             if(l>=1600000000L&&l<=1789999999L) return true;
             break;
           case 17:
             if(l>=1700000000L&&l<=1789999999L) return true;
             break;     
		   case 20:
             if(l>=2000000000L&&l<=2099999999L) return true;
             break;
           case 21:
             // Both bounds go through toUnsigned: 2100000000 stays the same and -2094967297
             // becomes 2199999999. The accepted unsigned span 2100000000..2199999999 therefore
             // includes ints that are negative when signed.
             if(toUnsigned((int)l)>=toUnsigned((int)2100000000L)&&toUnsigned((int)l)<=toUnsigned(-2094967297)) return true;
             break;
           case 23:
             if(l>=-1994967296L&&l<=-1894967297L) return true;
             break;
		   
		   case 24:
             if(l>=-1894967296L&&l<=-1794967297L) return true;
             break;
		     
           case 25:
             if(l>=1810000000L&&l<=1819999999L) return true;
             break;
           case 26:
             if(l>=1820000000L&&l<=1829999999L) return true;
             break;
           case 31:
             if(l>=1110000000L&&l<=1119999999L) return true;
             break;
           case 32:
             if(l>=1120000000L&&l<=1129999999L) return true;
             break;
           case 33:
             if(l>=1130000000L&&l<=1139999999L) return true;
             break;
           case 40:	   
             if(l>=-1979967296L&&l<=-1974967297L) return true;
             break;
           case 41:
             if(l>=-1952857296L&&l<=-1952767297L) return true;
             break;
           case 42:
             if(l>=-1952757296L&&l<=-1952667297L) return true;
             break;
		   case 48:
             if(l>=-1294967296L&&l<=-294967297L) return true;
             break;
           case 50:
             if(l>=-1974967296L&&l<=-1964967297L) return true;
             break;
           case 51:
             if(l>= -1942157296L&&l<=-1942097297L) return true;
             break;
           case 52:
             if(l>=-1951757296L&&l<=-1951747297L) return true;
             break;
           case 53:
             if(l>=2000000000L&&l<=2009999999L) return true;
             break;
           case 54:
             if(l>=-1951857296L&&l<=-1951847297L) return true;
             break;
           case 55:
             if(l>=-1951847296L&&l<=-1951837297L) return true;
             break;
           case 56:
             if(l>=-1951747296L&&l<=-1951737297L) return true;
             break;
           case 100:
		   case 110:
             if(l>=(1l<<15)&&l<=1999999999L) return true;
             break;
        }
		return false;
	}
	
	/**
	 * Reads seed as unsigned; row is its thousands and hundreds digits and col its last two
	 * digits. For seed 1234, row is 12, col is 34 and spriteId is 5000000+120000+1616 = 5121616.
	 */
	public static Sprite buildFrame(int seed) {
       long seedValue=toUnsigned(seed);
       int row=(int)((seedValue%10000)/100);
       int col=(int)(seedValue%100);
	   int spriteId=5000000+row*10000+1616;
	   // This first Sprite is built only to read its width; when that width is under col*16, col
	   // falls back to 0 before the returned Sprite is made.
	   Sprite s = new Sprite(spriteId);
	   if(s.getWidth()<(col<<4)) col=0;
       return new Sprite(spriteId,col);
	}

	/**
	 * Unlike the other constructor, this one leaves label null and every field at its default.
	 */
	public PhoneRecord() {
	}
	
	/**
	 * Returns the first UTF string of the record whose ID equals hash. It returns null when the
	 * store does not exist, no ID matches, or any exception is thrown. The store is opened without
	 * creating it, and once it is open the finally block closes it on every path.
	 */
	public static String readRecordString(String s, int hash) {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore(s, false);
			RecordEnumeration recordenumeration = recordstore
					.enumerateRecords(null, null, false);
			int k = hash;
			boolean flag = false;

			for (; recordenumeration.hasNextElement(); ) {
				int l = recordenumeration.nextRecordId();

				if (l != hash)
					continue;
				flag = true;
				k = l;
				break;
			}

			
			if (flag) {
				byte data[] = recordstore.getRecord(k);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
						data);
				DataInputStream datainputstream = new DataInputStream(
						bytearrayinputstream);
				String value=datainputstream.readUTF();
				datainputstream.close();
				bytearrayinputstream.close();
				return value;
			}
		} catch (Exception ex) {
		} finally {
			if (recordstore != null) {
				try {
					recordstore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
		
		return null;
	}

	/**
	 * Writes value into the record whose ID equals hash and creates the store if needed. When no
	 * such ID exists, addRecord stores the data under the next ID the store assigns, which need
	 * not be hash. Failures reach the caller unchecked through rethrow.
	 */
	public static void writeRecordString(String s, int hash, String value) {
		try {
			RecordStore recordstore = RecordStore.openRecordStore(s, true);
			RecordEnumeration recordenumeration = recordstore
					.enumerateRecords(null, null, false);
			boolean flag = false;

			for (; recordenumeration.hasNextElement();) {
				int l = recordenumeration.nextRecordId();

				if (l != hash)
					continue; 
				flag = true;
				break;
			}

			// writeUTF puts a two-byte length before the string, which is the format
			// readRecordString reads back with readUTF.
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeUTF(value);
			
			byte data[] = bytearrayoutputstream.toByteArray();

			if (flag) {
				recordstore.setRecord(hash, data, 0, data.length);
			} else {
				recordstore.addRecord(data, 0, data.length);
			}

			bytearrayoutputstream.close();
			dataoutputstream.close();
			recordstore.closeRecordStore();
		} catch (Throwable throwable) {
			// rethrow never returns; writing throw lets the compiler treat this path as ending the
			// method.
			throw rethrow(throwable);
		}
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
