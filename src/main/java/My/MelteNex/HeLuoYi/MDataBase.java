/*
 * Stores fixed-length records in a flat binary file, one TDataStruct per 1798-byte slot, with a
 * record's number being its slot index. Create picks the file, either a per-type name from Fstyle
 * or a fixed name that is emptied, and every other method works on m_path. Most methods open the
 * file, seek to index * D_LEN, write or read one slot through the private WriteData/ReadData pair,
 * and close it again. The shared m_hFile field holds the open handle between those steps. Deletion
 * only sets a record's del flag, so slots are never removed or renumbered. BatchRead_Start must
 * come before BatchReadData calls and BatchRead_End after them, because those reads reuse the
 * handle Start opened.
 */
package My.MelteNex.HeLuoYi;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MDataBase {
	public String m_path, m_appPath; //保存文件路径
	/**
	 * Record count taken by BatchRead_Start, or -1 if opening failed, which makes BatchReadData
	 * reject every id.
	 */
	private int m_iTotal;
	/**
	 * Scratch record used by DelData and SearchData; each of those calls overwrites it.
	 */
	private TDataStruct m_data = new TDataStruct();
	private RandomAccessFile m_hFile = null;
	/**
	 * Sum of the fields WriteData writes: 4+1+18+21+10+3+6+8+1503+63+93+8+30+30 = 1798. Changing
	 * any field width means changing this too, or existing files are read at the wrong offsets.
	 */
	private static final int D_LEN = 1798; //每条记录的字节数
	public static final String[] Fstyle = { "HeLuo", "ziwei", "xming",
			"liuyao", "e_yinqi", "jkj", "liuren" };
	/**
	 * Staging buffer for text fields; it must hold the widest one, the 1503-byte tag text.
	 */
	private byte[] m_buf = new byte[1510];

	/**
	 * Only makes sure the file exists: an existing file keeps its records, and a missing one is
	 * created empty. fstyle must be a valid Fstyle index; for example, 1 gives path + "ziwei.dat".
	 */
	public void Create(String path, byte fstyle) {
		m_appPath = new String(path);
		m_path = new String(m_appPath);
		m_path += Fstyle[fstyle]; //用类型号建立一个与之对应的文件名
		m_path += ".dat";
		File fi = new File(m_path);
		if (fi.exists() == true) { //如果文件已经存在
		} else {
			try {
				m_hFile = new RandomAccessFile(m_path, "rw");
				m_hFile.setLength(0); //建立空文件
				m_hFile.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike the other Create, this always truncates the file, so any records it held are lost.
	 */
	public void Create(String path) {
		m_appPath = new String(path);
		m_path = new String(m_appPath);
		m_path += "bk1234.dat";
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			m_hFile.setLength(0); //清空文件
			m_hFile.close();
		} catch (Exception e) {
		}
	}

	public int AddData(TDataStruct pdata) {
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			int i = (int) m_hFile.length();
			// Appending after the last whole record makes the new record's number the old record
			// count, e.g. a 3596-byte file gives 2, and overwrites what a failed write left.
			pdata.ind = i / D_LEN; //索引号=记录数
			pdata.del = 0;
			m_hFile.seek(pdata.ind * D_LEN);
			WriteData(pdata);
			m_hFile.close();
		} catch (Exception e) {
			// A failed open or write reports -1 instead of a record number.
			pdata.ind = -1;
		}
		return pdata.ind;
	}

	//根据记录号进行删除记录操作
	public void DelData(int index) {
		try {
			int idpos = index * D_LEN;
			m_hFile = new RandomAccessFile(m_path, "rw");
			int i = (int) m_hFile.length();
			int ii = i / D_LEN;
			// Indexes outside the whole records are ignored without any signal to the caller.
			if (index < 0 || index >= ii) {
				m_hFile.close();
			} else {
				m_hFile.seek(idpos);
				ReadData(m_data);
				m_data.del = 1;
				// ReadData moved the file pointer to the end of this record, so it must seek back
				// before the record can be rewritten in place.
				m_hFile.seek(idpos);
				WriteData(m_data);
				m_hFile.close();
			}
		} catch (Exception e) {
		}
	}

	//读取一条记录
	public boolean ReadData(int index, TDataStruct pdata) {
		boolean result = false;
		int idpos = index * D_LEN;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw"); //以读写方式打开
			int i = (int) m_hFile.length();
			int ii = i / D_LEN;
			// Out-of-range indexes, a file that cannot be read and deleted records all give false.
			if (index < 0 || index >= ii) {
				m_hFile.close();
				return result;
			} else {
				m_hFile.seek(idpos);
				// The record is copied into pdata even when it turns out to be deleted; only the
				// return value tells the caller so.
				ReadData(pdata);
				m_hFile.close();
			}
		} catch (Exception e) {
			return result;
		}
		if (pdata.del == 0)
			result = true;
		return result;
	}

	public void BatchRead_Start() {
		try {
			m_hFile = new RandomAccessFile(m_path, "rw"); //以读写方式打开
			// Integer division drops a partial trailing record. The handle stays open for
			// BatchReadData until BatchRead_End closes it.
			m_iTotal = (int) (m_hFile.length() / D_LEN);
		} catch (Exception e) {
			m_iTotal = -1;
		}
	}

	public void BatchRead_End() {
		try {
			m_hFile.close();
		} catch (Exception e) {
		}
	}

	public boolean BatchReadData(long id, TDataStruct pdata) {
		boolean result = false;
		long idpos = (id * D_LEN);
		// Ids are record numbers 0..m_iTotal-1; an id out of range gives false and leaves pdata
		// untouched.
		if (id < 0 || id >= m_iTotal) {
		} else {
			try {
				m_hFile.seek((int) idpos);
				ReadData(pdata);
			} catch (Exception e) {
			}
			if (pdata.del == 0)
				result = true;
		}
		return result;
	}

	//根据记录号进行更改记录操作
	public void EditData(int index, TDataStruct pdata) {
		// The index is not checked against the record count, and pdata.ind is written as given
		// rather than set to index.
		int idpos = index * D_LEN;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			m_hFile.seek(idpos);
			WriteData(pdata);
			m_hFile.close();
		} catch (Exception e) {
		}
	}

	//获得记录数量
	public int GetRecordCount() {
		int i;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			// Counts whole records only, deleted ones included; -1 means the file could not be
			// opened.
			i = (int) (m_hFile.length() / D_LEN);
			m_hFile.close();
		} catch (Exception e) {
			i = -1;
		}
		return i;
	}

	public void DelAllFile() {
		try {
			File fi = new File(m_path);
			// File.delete reports failure by returning false, which is ignored here, so callers
			// get no sign of whether the file went away.
			fi.delete();
		} catch (Exception e) {
		}
	}

	//下面是记录搜索，结果保存在数组idVec中，返回找到的总数
	public int SearchData(TSearchData sdata, int[] idVec) {
		int i = 0, iCount = 0, iTotal = 0;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			// A freshly opened file starts at offset 0, so the loop reads records in order without
			// seeking. If the open fails, iTotal stays 0 and nothing matches.
			iTotal = (int) (m_hFile.length() / D_LEN);
		} catch (Exception e) {
		}
		for (i = 0; i < iTotal; i++) {
			ReadData(m_data);
			if (m_data.del == 1) //如果被删除
				continue;
			boolean allfind = true;
			// All active conditions must hold together. For the two text fields, 1 means contains
			// and 2 means equals, compared after trimming the zero padding. An empty search text
			// with 1 matches every record, since indexOf("") is 0.
			if (sdata.Iname > 0) { //根据条件搜索相同的字段
				if (sdata.Iname == 1) { //包含
					String tmps1 = String.valueOf(m_data.name).trim();
					String tmps2 = String.valueOf(sdata.name).trim();
					if (tmps1.indexOf(tmps2) < 0)
						allfind = false;
				}
				if (sdata.Iname == 2) { //等于
					String tmps1 = String.valueOf(m_data.name).trim();
					String tmps2 = String.valueOf(sdata.name).trim();
					if (tmps1.compareTo(tmps2) != 0)
						allfind = false;
				}
			}
			if (sdata.Icname > 0) { //根据条件搜索相同的字段
				if (sdata.Icname == 1) { //包含
					String tmps1 = String.valueOf(m_data.className).trim();
					String tmps2 = String.valueOf(sdata.cname).trim();
					if (tmps1.indexOf(tmps2) < 0)
						allfind = false;
				}
				if (sdata.Icname == 2) { //等于
					String tmps1 = String.valueOf(m_data.className).trim();
					String tmps2 = String.valueOf(sdata.cname).trim();
					if (tmps1.compareTo(tmps2) != 0)
						allfind = false;
				}
			}
			if (sdata.Bsex == true) { //搜索相同性别
				if (m_data.sex != sdata.sex)
					allfind = false;
			}
			// The birth-year range is inclusive at both ends: y1 <= date[0] <= y2.
			if (sdata.Bdate == true) { //在出生年份区间
				if (m_data.date[0] < sdata.y1 || m_data.date[0] > sdata.y2)
					allfind = false;
			}
			// A sheng of -1 means the field is not filtered.
			if (sdata.sheng != -1) {
				if (m_data.sheng != sdata.sheng)
					allfind = false;
			}
			if (allfind == true) {
				// idVec must have room for every match; it receives record numbers that
				// ReadData(index, ...) accepts.
				idVec[iCount] = i; //保存这条记录号
				iCount = iCount + 1;
			}
		}
		try {
			m_hFile.close();
		} catch (Exception e) {
		}
		return iCount;
	}

	//每次写入前，数组要清零，不然虽然字符串是正确的，但用过数组后再赋后面会有多余内容
	private void WriteData(TDataStruct data) throws IOException {
		// Fields are written in a fixed order that ReadData mirrors exactly. Each text field gets
		// three bytes per char of its char array, for example name 6 chars to 18 bytes and tagText
		// 501 to 1503. That is enough for any char in UTF-8, Android's default charset, and the
		// unused bytes stay zero.
		try {
			m_hFile.writeInt(data.ind);
			m_hFile.writeByte(data.del);
			//-------表盘说明----------
			int i;
			for (i = 0; i < 18; i++)
				m_buf[i] = 0;
			// trim drops the zero chars that pad a short name. For example, {'L','i',0,0,0,0}
			// becomes "Li", written as 2 bytes followed by 16 zeros.
			byte[] buf = String.valueOf(data.name, 0, 6).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 18);
			//-------表盘类型----------
			for (i = 0; i < 21; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.className, 0, 7).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 21);
			//--------年月日时间-----------
			m_hFile.writeShort(data.date[0]);
			m_hFile.writeShort(data.date[1]);
			m_hFile.writeShort(data.date[2]);
			m_hFile.writeShort(data.date[3]);
			m_hFile.writeShort(data.date[4]);
			//--------农历或公历，闰月，性别，省，市，区，经度，纬度-----------
			m_hFile.writeBoolean(data.nlorgl);
			m_hFile.writeBoolean(data.nlrun);
			m_hFile.writeBoolean(data.sex);
			m_hFile.writeShort(data.sheng);
			m_hFile.writeShort(data.shi);
			m_hFile.writeShort(data.shiqu);
			m_hFile.writeFloat(data.jingdu);
			m_hFile.writeFloat(data.weidu);
			//-------写入标签信息----------
			for (i = 0; i < 1503; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.tagText, 0, 501).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 1503);
			//-------事件类型----------
			for (i = 0; i < 63; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.event, 0, 21).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 63);
			//-------地点名字----------
			for (i = 0; i < 93; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.diname, 0, 31).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 93);
			//--------标签值-----------
			m_hFile.writeInt(data.tagL1);
			m_hFile.writeInt(data.tagL2);
			//--------标签说明-----------
			for (i = 0; i < 30; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.tagCh1, 0, 10).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 30);
			for (i = 0; i < 30; i++)
				m_buf[i] = 0;
			buf = String.valueOf(data.tagCh2, 0, 10).trim().getBytes();
			System.arraycopy(buf, 0, m_buf, 0, buf.length);
			m_hFile.write(m_buf, 0, 30);
		} catch (IOException e) {
			throw e;
		}
	}

	//每次读取前，数组要清零，不然虽然字符串是正确的，但用过数组后再赋后面会有多余内容
	private void ReadData(TDataStruct data) {
		// Reads one record from the current file position and leaves the pointer at the start of
		// the next one, which SearchData relies on. An I/O error is only printed, so data may be
		// left partly filled.
		try {
			data.ind = m_hFile.readInt();
			data.del = m_hFile.readByte();
			//-------表盘说明----------
			int i;
			for (i = 0; i < 6; i++)
				data.name[i] = 0;
			i = m_hFile.read(m_buf, 0, 18);
			// trim strips the zero padding WriteData added before the text is copied back into the
			// char array.
			String stmp = new String(m_buf, 0, 18).trim();
			stmp.getChars(0, stmp.length(), data.name, 0);
			//-------表盘类型----------
			for (i = 0; i < 7; i++)
				data.className[i] = 0;
			i = m_hFile.read(m_buf, 0, 21);
			stmp = new String(m_buf, 0, 21).trim();
			stmp.getChars(0, stmp.length(), data.className, 0);
			//--------年月日时间-----------
			data.date[0] = m_hFile.readShort();
			data.date[1] = m_hFile.readShort();
			data.date[2] = m_hFile.readShort();
			data.date[3] = m_hFile.readShort();
			data.date[4] = m_hFile.readShort();
			//--------农历或公历，闰月，性别，省，市，区，经度，纬度-----------
			data.nlorgl = m_hFile.readBoolean();
			data.nlrun = m_hFile.readBoolean();
			data.sex = m_hFile.readBoolean();
			data.sheng = m_hFile.readShort();
			data.shi = m_hFile.readShort();
			data.shiqu = m_hFile.readShort();
			data.jingdu = m_hFile.readFloat();
			data.weidu = m_hFile.readFloat();
			//-------读入标签信息----------
			for (i = 0; i < 501; i++)
				data.tagText[i] = 0;
			i = m_hFile.read(m_buf, 0, 1503);
			stmp = new String(m_buf, 0, 1503).trim();
			stmp.getChars(0, stmp.length(), data.tagText, 0);
			//-------事件类型----------
			for (i = 0; i < 21; i++)
				data.event[i] = 0;
			i = m_hFile.read(m_buf, 0, 63);
			stmp = new String(m_buf, 0, 63).trim();
			stmp.getChars(0, stmp.length(), data.event, 0);
			//-------地点名字----------
			for (i = 0; i < 31; i++)
				data.diname[i] = 0;
			i = m_hFile.read(m_buf, 0, 93);
			stmp = new String(m_buf, 0, 93).trim();
			stmp.getChars(0, stmp.length(), data.diname, 0);
			//--------标签值-----------
			data.tagL1 = m_hFile.readInt();
			data.tagL2 = m_hFile.readInt();
			//--------标签说明-----------
			for (i = 0; i < 10; i++)
				data.tagCh1[i] = 0;
			i = m_hFile.read(m_buf, 0, 30);
			stmp = new String(m_buf, 0, 30).trim();
			stmp.getChars(0, stmp.length(), data.tagCh1, 0);
			for (i = 0; i < 10; i++)
				data.tagCh2[i] = 0;
			i = m_hFile.read(m_buf, 0, 30);
			stmp = new String(m_buf, 0, 30).trim();
			stmp.getChars(0, stmp.length(), data.tagCh2, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
