/*
 * Exports the vertex positions of the chosen structure bsp as an OBJ text file of "v x y z" lines.
 * All work happens in the constructor. It finds the bsp's entry in the scenario list, buffers the
 * bsp's bytes, and follows two nested pointers to the vertex array. It then asks for a save path.
 * It proceeds only when the first nested count is exactly 1; otherwise it returns without a
 * message.
 */
package tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Extract{
	Display display;
	MapHeader mapHeader;
	ReadWriter readWriter;
	Data data;
	long sbspoffset;
	long sbspsize;
	long sbspmagic; 
	
	
	public Extract(Display d,MapHeader mH, ReadWriter rW, Data rD, int selected)throws IOException{
		display = d;
		mapHeader = mH;
		readWriter = rW;
		data = rD;
		// Scenario bsp entries are 68 bytes each, with file offset at +0, size at +4 and magic at
		// +8; for example selected 2 reads the entry at sbspoffsetstart+136.
		long sbspscnrchunkselectedstart = data.sbspoffsetstart + (selected*68);
		sbspoffset = readWriter.getLong(sbspscnrchunkselectedstart);
		sbspsize = readWriter.getLong(sbspscnrchunkselectedstart + 4);
		sbspmagic = readWriter.getLong(sbspscnrchunkselectedstart + 8);
		readWriter.buffer(sbspoffset,sbspsize);
		int reflexive1chunkcount = (int)readWriter.readUInt(36);
		// These offsets are relative to the bsp's start; Inject adds sbspoffset to the same values
		// when writing. The pointer is made bsp-relative by subtracting the bsp's own magic.
		long reflexive1pointer = readWriter.readUInt(40) - sbspmagic;
		int reflexive1chunksize = 68;
		if(reflexive1chunkcount == 1){
			int reflexive2chunkcount = (int)readWriter.readUInt(reflexive1pointer + 56);
			long reflexive2pointer = readWriter.readUInt(reflexive1pointer + 60) - sbspmagic;
			int reflexive2chunksize = 16;
			float[] verts1x = new float[reflexive2chunkcount];
			float[] verts1y = new float[reflexive2chunkcount];
			float[] verts1z = new float[reflexive2chunkcount];
			// Vertex records are 16 bytes, with x, y and z floats in the first 12; for example
			// vertex 3 reads from pointer+48, +52 and +56.
			for(int i = 0; i< reflexive2chunkcount; i++){
				verts1x[i] = readWriter.readFloat(reflexive2pointer + (i*reflexive2chunksize));
				verts1y[i] = readWriter.readFloat(reflexive2pointer + (i*reflexive2chunksize) + 4);
				verts1z[i] = readWriter.readFloat(reflexive2pointer + (i*reflexive2chunksize) + 8);
			}
			RandomAccessFile write = null;
			try{
				JFileChooser fileChooser = new JFileChooser();
				int result = fileChooser.showSaveDialog(display);
				if(result == JFileChooser.APPROVE_OPTION){
					write = 
					new RandomAccessFile(new File(fileChooser.getSelectedFile().toString() + ".obj"),"rw");
					// Drops what an existing file held beyond the new output.
					write.setLength(0);
					write.writeBytes("#Extracted By SBSP Collision Tools");
					// 13*256+10 written as a big-endian short gives the bytes CR then LF, ending
					// each line with CRLF.
					write.writeShort(13*256+10);
					write.writeBytes("#By Sample Group");
					write.writeShort(13*256+10);
					write.writeBytes("#Programmed by ToolAuthor");
					write.writeShort(13*256+10);
					for(int i = 0; i<reflexive2chunkcount; i++){
						// String.valueOf on a float can produce exponent form such as "1.0E-5" for
						// very small or large values.
						write.writeBytes("v " + String.valueOf(verts1x[i]) + " " +
						String.valueOf(verts1y[i]) + " " + String.valueOf(verts1z[i]));
						write.writeShort(13*256+10);
					}
					write.close();
					
				JOptionPane.showMessageDialog(display,"Completed Extract","Completed",javax.swing.JOptionPane.INFORMATION_MESSAGE);	
				}
			}catch(Exception ex){
				System.out.println("ERROR 102");
				JOptionPane.showMessageDialog(display,ex,"ERROR",javax.swing.JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}finally{
				if(write != null)
					write.close();
			}
			
			
		}
	}
	
}
