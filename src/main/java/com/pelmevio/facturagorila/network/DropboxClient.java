/*
 * Wraps the Dropbox Sync API account manager and file system behind a process-wide singleton.
 * Initialize must run first: it creates the account manager, opens the file system of any linked
 * account and registers a listener that reopens that file system and forwards link and
 * account-info changes to the single DropboxClientListener. writeFile copies a stream into a
 * Dropbox path through the current file system. Separately, the client holds at most one pending
 * download, recorded from a Factura or Comprobante, whose inner object builds the folder and file
 * name for that document.
 */
package com.pelmevio.facturagorila.network;

import android.content.Context;
import android.text.TextUtils;

import com.pelmevio.facturagorila.data.Comprobante;
import com.pelmevio.facturagorila.data.Factura;
import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountInfo;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.FileOutputStream;
import java.io.InputStream;

public class DropboxClient {
	
    public static final int REQUEST_LINK_TO_DBX = 7194;

	private static DropboxClient sharedInstance = null;	
	private static String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private DropboxClientListener listener;
	private DbxAccountManager mDbxAcctMgr;
	private DbxFileSystem dbxFs;
    private DropboxDownloadPendingData pendingData;
	
	
	protected DropboxClient(){
		
	}
	
	public static DropboxClient getInstance(){
		if(sharedInstance == null){
			sharedInstance = new DropboxClient();			
		}
		return sharedInstance;
	}
	
	public static void Initialize(Context context){
		DropboxClient.getInstance().prepareClient(context);
	}

	/**
	 * Each call registers another account listener, even when the manager already existed, so
	 * repeated Initialize calls deliver each change once per call.
	 */
	protected void prepareClient(Context context){
		if(mDbxAcctMgr == null){
			mDbxAcctMgr = DbxAccountManager.getInstance(context, DROPBOX_APP_KEY, DROPBOX_APP_SECRET);
		}
        updateFileSystem();
		
		this.mDbxAcctMgr.addListener(
            new DbxAccountManager.AccountListener(){
            	public void onLinkedAccountChange(DbxAccountManager mgr, final DbxAccount acct){
                    DropboxClient.this.updateFileSystem();
                    if(DropboxClient.this.listener != null)
                        DropboxClient.this.listener.onLinkedAccountChange(acct);
            		// Account info not loaded yet: wait for it before notifying
            		if(acct.getAccountInfo() == null)
            		{
            			acct.addListener(new DbxAccount.Listener(){

							@Override
							public void onAccountChange(DbxAccount account) {
                                // Fires on every account change, but only changes that carry
                                // loaded info reach the client listener, and it uses whichever
                                // listener is set at that moment.
                                if(DropboxClient.this.listener != null && account != null && account.getAccountInfo() != null)
                                    DropboxClient.this.listener.onAccountInfoUpdated(account.getAccountInfo());
							}
            				
            			});
            		}
            	}
            });
	}

    /**
     * Requires prepareClient to have run. If opening the file system throws, the exception is
     * dropped and dbxFs keeps its previous value.
     */
    public void updateFileSystem(){
        if(isConnected()){
            try{
                dbxFs = DbxFileSystem.forAccount(this.mDbxAcctMgr.getLinkedAccount());
            }catch(Exception e){               
            }
        }else{
            dbxFs = null;
        }
    }
	
	/**
	 * Clears the manager as well, so isConnected, updateFileSystem and unLink itself need
	 * Initialize to run again before they can be called.
	 */
	public void unLink(){
        mDbxAcctMgr.unlink();
        dbxFs = null;
        mDbxAcctMgr = null;
	}
	
	public DbxAccountManager getAccountManager() {
		return mDbxAcctMgr;
	}
	
	public DbxFileSystem getFileSystem(){
		return dbxFs;
	}
	
	/**
	 * Dereferences the manager without a null check, so this holds only between Initialize and
	 * unLink.
	 */
	public boolean isConnected(){
		return mDbxAcctMgr.hasLinkedAccount();
	}
	
    /**
     * Returns false without reading the stream when no file system is open; inputStream is never
     * closed here, so the caller keeps ownership of it.
     */
    public boolean writeFile(String path, InputStream inputStream){
        boolean result = false;
        if(dbxFs != null){
            DbxPath newFilePath = new DbxPath(path);
            DbxFile newFile = null;
            try{
                if(dbxFs.exists(newFilePath)){
                    newFile = dbxFs.open(newFilePath);
                }else{
                    newFile = dbxFs.create(newFilePath);
                }
                FileOutputStream fos = newFile.getWriteStream();
                byte[] buffer = new byte[1024];
                int lenght = 0;
                // Copies in 1024-byte chunks until read returns -1; any exception while copying,
                // flushing or closing leaves the result false, and the finally block still closes
                // the Dropbox file.
                while ((lenght = inputStream.read(buffer)) != -1){
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();
                fos.close();
                result = true;
            }catch(Exception e){
            }finally{
                if(newFile != null){
                    newFile.close();
                }
            }
        }
        return result;
    }
    
    public void setListener(DropboxClientListener listener) {
        this.listener = listener;
    }
    
    public static interface DropboxClientListener{
        public void onAccountInfoUpdated(DbxAccountInfo info);
        public void onLinkedAccountChange(DbxAccount account);
    }

    /**
     * A Factura carries no receipt type, so tipoComprobante stays null and the path built later
     * lands in the Facturas folder. A null argument clears any pending download.
     */
    public void setPendingDownload(Factura data){
        if(data == null){
            pendingData = null;
        }else{
            pendingData = new DropboxDownloadPendingData();
            pendingData.rfc = data.getCliente().getRFC();
            pendingData.folio = data.getFolio();
            pendingData.serie = data.getSerie();
            pendingData.documentId = data.getFacturaId();
        }
    }
    
    public void setPendingDownload(Comprobante data){
        if(data == null){
            pendingData = null;
        }else{
            pendingData = new DropboxDownloadPendingData();
            pendingData.rfc = data.getCliente().getRFC();
            pendingData.folio = data.getFolio();
            pendingData.serie = data.getSerie();
            pendingData.documentId = data.getComprobanteId();
            pendingData.tipoComprobante = data.getTipoComprobante();
        }
    }
    
    /**
     * A recorded document with id 0 or less does not count as pending.
     */
    public boolean isPendingDownload(){
        return pendingData != null && pendingData.documentId > 0;
    }
    
    public DropboxDownloadPendingData getPendingDownload(){
        return pendingData;
    }
    
    public void resetPendingDownload(){
        this.pendingData = null;
    }
    
    public class DropboxDownloadPendingData{
        public String rfc;
        public String serie;
        public String tipoComprobante;
        public int folio;
        public int documentId;
        
        /**
         * Produces the folder, a slash, the rfc, a space, the serie and the folio zero-padded to
         * at least four digits. For example tipo "honorarios", rfc "R1", serie "A" and folio 42
         * give "Recibos de Honorarios/R1 A0042"; with a null serie the result is "Recibos de
         * Honorarios/R1 0042", and folio 12345 is written in full.
         */
        public String buildDropboxPath(){
            StringBuilder builder = new StringBuilder();
            String newSerie = serie == null ? "" : serie;
            
            builder.append(getFolderNameByType(tipoComprobante));
            builder.append("/");
            builder.append(String.format("%s %s%04d", rfc, newSerie, folio));
            return builder.toString();
        }
        
        /**
         * Recognizes, ignoring case, the same lowercase keys that ReceiptType.toString produces;
         * null, empty or unrecognized types all go to "Facturas".
         */
        public String getFolderNameByType(String type){
            String nombreCarpeta;
            if(TextUtils.isEmpty(type)){
                nombreCarpeta = "Facturas";                
            }else if("factura".equalsIgnoreCase(type)){
                nombreCarpeta = "Facturas";
            }else if("arrendamiento".equalsIgnoreCase(type)){
                nombreCarpeta = "Recibos de Arrendamiento";
            }else if("cartaporte".equalsIgnoreCase(type)){
                nombreCarpeta = "Cartas Porte";
            }else if("donativo".equalsIgnoreCase(type)){
                nombreCarpeta = "Recibos de Donativo";
            }else if("honorarios".equalsIgnoreCase(type)){
                nombreCarpeta = "Recibos de Honorarios";
            }else if("notacredito".equalsIgnoreCase(type)){
                nombreCarpeta = "Notas de Cr\u00e9dito";
            }else{
                nombreCarpeta = "Facturas";
            }
            return nombreCarpeta;
        }
    }
}
