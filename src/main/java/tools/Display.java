/*
 * Swing window that opens a map and runs collision vertex export or import on one of its structure
 * bsps. Opening a file builds ReadWriter, MapHeader and Data in that order and fills the chunk
 * list with one entry per bsp. Extract and Inject construct the matching class with the shared
 * reader, header, data and the selected zero-based index, and that class does all its work in its
 * constructor. Close releases the reader and returns the controls to their disabled startup state.
 */
package tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class Display extends JFrame implements ActionListener{

	JMenuItem open;
	JMenuItem close;
	JMenuItem exit;
	JMenuItem website;
	JMenuItem aboutThis;
	JLabel title;
	JLabel mapNameLabel;
	JTextField mapName;
	JLabel reflexiveChunkLabel;
	JComboBox reflexiveChunk;
	JButton extract;
	JButton inject;
	JLabel by;
	
	ReadWriter readWriter;
	MapHeader mapHeader;
	Data data;

	public Display(){
		super("SBSP Collision Tools");
		setSize(410,260);
		// With no layout manager, every component is placed by setBounds in absolute pixels within
		// the fixed 410x260 frame.
		setLayout(null);
		// The menu must exist before startup runs, because startup disables the Close item that
		// createMenu creates.
		setJMenuBar(createMenu());
		
		title = new JLabel("SBSP Collision Tools");
		title.setHorizontalAlignment(JLabel.CENTER);
		title.setBounds(40,8,328,32);
		add(title);
		
		mapNameLabel = new JLabel("Map Name");
		mapNameLabel.setBounds(80,56,120,21);
		add(mapNameLabel);
		
		mapName = new JTextField();
		mapName.setEditable(false);
		mapName.setBounds(208,56,104,21);
		add(mapName);
		
		reflexiveChunkLabel = new JLabel("Reflexive Chunk");
		reflexiveChunkLabel.setBounds(80,88,120,21);
		add(reflexiveChunkLabel);
		
		reflexiveChunk = new JComboBox();
		reflexiveChunk.setBounds(208,88,104,21);
		// actionPerformed has no branch for this combo box, so a selection only matters when
		// Extract or Inject reads getSelectedIndex.
		reflexiveChunk.addActionListener(this);
		reflexiveChunk.setEditable(false);
		add(reflexiveChunk);
		
		extract = new JButton("Extract");
		extract.addActionListener(this);
		extract.setBounds(80,120,240,24);	
		add(extract);
		
		inject = new JButton("Inject");
		inject.addActionListener(this);
		inject.setBounds(80,152,240,24);
		add(inject);
		
		by = new JLabel("By Sample Group");
		by.setBounds(56,184,312,24);
		add(by);
		
		startup();
	}
	
	/**
	 * Extract, Inject and Close stay disabled until a map loads, because they need readWriter,
	 * mapHeader and data set by loadInMap.
	 */
	void startup(){
		extract.setEnabled(false);
		inject.setEnabled(false);
		close.setEnabled(false);
	}

	JMenuBar createMenu(){
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenu about = new JMenu("About");
		
		open = new JMenuItem("Open");
		open.addActionListener(this);
		file.add(open);
		
		close = new JMenuItem("Close");
		close.addActionListener(this);
		close.setEnabled(false);
		file.add(close);
		
		exit = new JMenuItem("Exit");
		exit.addActionListener(this);
		file.add(exit);
		
		website = new JMenuItem("Our WebSite");
		website.addActionListener(this);
		about.add(website);
		
		aboutThis = new JMenuItem("About This");
		aboutThis.addActionListener(this);
		about.add(aboutThis);
		
		menuBar.add(file);
		menuBar.add(about);
		
		return menuBar;
	}
	
	/**
	 * Events are routed by comparing the source to the stored components by identity. Sources with
	 * no branch, such as the website item and the combo box, do nothing.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == exit)
			System.exit(0);
		else if(e.getSource() == open){
			JFileChooser fileChooser = new JFileChooser();
			int result = fileChooser.showOpenDialog(this);
			if(result == JFileChooser.APPROVE_OPTION)
				loadInMap(fileChooser.getSelectedFile());
		}else if(e.getSource() == extract){
			try{
				// The index is zero-based while the list shows 1-based labels. The buttons are
				// disabled until a map has loaded, so an empty list is not reached here.
				new Extract(this,mapHeader, readWriter, data,reflexiveChunk.getSelectedIndex());
			}catch(Exception ex){
				System.out.println("ERROR");
				JOptionPane.showMessageDialog(this, ex, "ERROR",JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}
		else if(e.getSource() == inject){
			try{
				new Inject(this,mapHeader,readWriter,data,reflexiveChunk.getSelectedIndex());
			}catch(Exception ex){
				System.out.println("ERROR");
				JOptionPane.showMessageDialog(this, ex, "ERROR",JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}else if(e.getSource() == close){
			try{
				// The fields keep their references after closing. startup disables the controls
				// that would use them.
				readWriter.close();
				mapName.setText("");
				reflexiveChunk.removeAllItems();
				startup();
			}catch(Exception ex){
				System.out.println("ERROR");
				JOptionPane.showMessageDialog(this, ex, "ERROR",JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}else if(e.getSource() == aboutThis)
			JOptionPane.showMessageDialog(this, "SBSP Collision Tools\nBy Sample Group\n" +
			"Programmed by ToolAuthor", "About This", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Order matters: MapHeader reads through the new reader, and Data needs the header's offsets
	 * and magic values. If a step throws, fields assigned before it keep their new values and the
	 * controls keep their previous state.
	 */
	void loadInMap(File mapFile){
		try{
			readWriter = new ReadWriter(mapFile);
			mapHeader = new MapHeader(readWriter);
			data = new Data(readWriter, mapHeader);
			// Drops the entries from any previously loaded map before listing the new one.
			reflexiveChunk.removeAllItems();
			for(int i = 0; i< data.sbspcount;i++)
				reflexiveChunk.addItem(String.valueOf(i + 1));
			extract.setEnabled(true);
			inject.setEnabled(true);
			close.setEnabled(true);
			mapName.setText(mapHeader.mapName);
		}catch(Exception e){
			System.out.println("Error 101");
			JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args){
		try{	
			// If this fails, the default look and feel stays in effect and nothing is reported.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}catch(Exception e) {}
		
		Display d = new Display();
		d.setLocationRelativeTo(null);
		d.setDefaultCloseOperation(EXIT_ON_CLOSE);
		d.setResizable(false);
		d.setVisible(true);
	}

}
