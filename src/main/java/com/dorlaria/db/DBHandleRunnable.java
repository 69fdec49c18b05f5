/*
 * Runs one queued database write on a background-priority thread through ORMLite DAOs obtained
 * from VPClient. The wrapper field must be set before run(): a String is run as raw SQL, while a
 * DBHandleWrapper has its opType decoded into add, update, delete, createOrUpdate,
 * createIfNotExists or clear-then-insert. Each of these reads wrapper again through isNull. Inside
 * each operation, a List payload is written element by element through one DAO chosen from its
 * element class, a String payload runs as raw SQL, and any other object is written as a single
 * row. Failures are printed, not thrown, so the wrapper's callback runs after the switch whether
 * or not the write succeeded.
 */
package com.dorlaria.db;

import android.os.Process;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;

import java.sql.SQLException;
import java.util.List;

public class DBHandleRunnable implements Runnable {

	/**
	 * Payload shared by run() and every operation; the operations cast it to DBHandleWrapper after
	 * isNull, and run() calls them only from its DBHandleWrapper branch.
	 */
	Object wrapper;


	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if(wrapper instanceof String) {
			executeSQL((String) wrapper);
		}else if (wrapper instanceof DBHandleWrapper) {
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			
			// 0x20 asks for the table to be cleared first; the low bits select the operation
			boolean clearTable = ((op.opType&32) != 0)?true:false;
			// opType 33 (32|1) sets clearTable and selects 1, so add clears the table before
			// inserting; opType 32 has no low bits and selects 32; opType 1 selects 1 with no
			// clearing; a combination such as 3 matches no case and writes nothing.
			switch (clearTable && (op.opType&31) != 0 ? op.opType&31 : op.opType&63) {
			case 1:
				add(clearTable);
				break;
			case 2:
				update(clearTable);
				break;
			case 4:
				delete(clearTable);
				break;
			case 8:
				createOrUpdate(clearTable);
				break;
			case 16:
				createIfNotExists(clearTable);
				break;
			case 32:
				clearTableBeforeInsert();
				break;
			default:
				break;
			}
			
			// Reached even when the operation failed or matched no case, and it receives the full
			// opType including bit 0x20.
			if(op.callback != null){
				op.callback.callback(op.opType,op.data);
			}
		}
	}

	/**
	 * The DummyTable DAO only supplies a connection here; updateRaw runs the given statement
	 * whatever table it names.
	 */
	private void executeSQL(String sql) {
		try {
			Dao dao = VPClient.getDao(DummyTable.class);
			dao.updateRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * True when there is nothing to write: a null wrapper, an empty String, or a DBHandleWrapper
	 * whose data is null or an empty List; any other non-null object yields false.
	 */
	private boolean isNull(){
		boolean result = true;
		if (wrapper != null) {
			if(wrapper instanceof String) {
				if(((String)wrapper).length() != 0){
					result = false;
				}
			}else{
				if(wrapper instanceof DBHandleWrapper){
					DBHandleWrapper op = (DBHandleWrapper) wrapper;
					if(op.data == null){
						return result;
					}else if(op.data instanceof List){
						List lst = (List) op.data;
						if(lst.size() == 0){
							return result;
						}
					}
				}
				result = false;
			}
		}
		return result;
	}
	/**
	 * A list may begin with a raw SQL String followed by entities, so in that case the DAO class
	 * comes from the second element; for ["DELETE ...", user] this returns user's class. Such a
	 * list needs at least two elements.
	 */
	private Class getListElementClass(List lst){
		return lst.get(0) instanceof String?lst.get(1).getClass():lst.get(0).getClass();
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void add(boolean clearTable){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			Dao dao;
			try {
				if(op.data instanceof List){
					List lst = (List) op.data;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					if(dao != null && clearTable){
						// A delete built with no where clause removes every row of the element's
						// table before the new rows are created.
						dao.delete(dao.deleteBuilder().prepare());
					}
					// Strings and entities are handled in list order, so a leading statement runs
					// before any row is created; the first element that throws ends the loop and
					// the exception is printed.
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.create(o);
						}
					}
				}else if(op.data instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) op.data);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(op.data.getClass());
					dao.create(op.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same flow as add, but createIfNotExists skips an entity whose id already exists instead of
	 * inserting it again.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void createIfNotExists(boolean clearTable){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			Dao dao;
			try {
				if(op.data instanceof List){
					List lst = (List) op.data;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					if(dao != null && clearTable){
						dao.delete(dao.deleteBuilder().prepare());
					}
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.createIfNotExists(o);
						}
					}
				}else if(op.data instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) op.data);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(op.data.getClass());
					dao.createIfNotExists(op.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * clearTable is not used here, so no rows are removed before the upserts.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void createOrUpdate(boolean clearTable){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			Dao dao;
			try {
				if(op.data instanceof List){
					List lst = (List) op.data;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.createOrUpdate(o);
						}
					}
				}else if(op.data instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) op.data);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(op.data.getClass());
					dao.createOrUpdate(op.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * clearTable is not used. A List is deleted in one DAO call with the DAO taken from its first
	 * element, so unlike getListElementClass it does not skip a leading String.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void delete(boolean clearTable){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			Dao dao;
			try {
				if(op.data instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) op.data);
				}else if(op.data instanceof List) {
					List lst = (List) op.data;
					dao = VPClient.getInstance().getDaoManager().getDao(lst.get(0).getClass());
					dao.delete(lst);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(op.data.getClass());
					dao.delete(op.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Empties the element class's table through VPClient.clearBizTable, then calls add(false) so
	 * the rows are inserted without a second clear.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void clearTableBeforeInsert(){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			try {
				if(op.data instanceof List){
					List lst = (List) op.data;
					VPClient.getInstance().clearBizTable(getListElementClass(lst));
				}else{
					VPClient.getInstance().clearBizTable(op.data.getClass());
				}
				add(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * clearTable is not used; each entity is matched by its id, and Strings in a List run as raw
	 * SQL through the same DAO.
	 */
	@SuppressWarnings("unchecked")
	private void update(boolean clearTable){
		if(!isNull()){
			DBHandleWrapper op = (DBHandleWrapper) wrapper;
			Dao dao;
			try {
				if(op.data instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) op.data);
				}else if(op.data instanceof List) {
					List lst = (List) op.data;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.update(o);
						}
					}
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(op.data.getClass());
					dao.update(op.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
