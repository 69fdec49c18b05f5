/*
 * Performs the same ORMLite writes as DBHandleRunnable, but synchronously on the caller's thread
 * through the static push method. push accepts a raw SQL String, a DBHandleWrapper that carries
 * its own opType, data and callback, or a bare entity or List whose operation comes from opCode.
 * opCode is read only in that last case. Each static helper receives the payload as a parameter
 * instead of sharing a field. Errors are printed and never reach the caller, and only the
 * DBHandleWrapper path runs a callback.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;

import java.sql.SQLException;
import java.util.List;

public class DBSyncHandler {

	public static void push(int opCode,Object wrapper) {
		if (wrapper != null) {
			if(wrapper instanceof String) {
				executeSQL((String) wrapper);
			}else if (wrapper instanceof DBHandleWrapper) {
				DBHandleWrapper op = (DBHandleWrapper) wrapper;
				
				// 0x20 asks for the table to be cleared first; the low bits select the operation
				boolean clearTable = ((op.opType&32) != 0)?true:false;
				// opType 33 selects 1 with clearTable set, 32 selects 32, and 8 selects 8 with no
				// clearing; low bits that match no single case, such as 3, write nothing but still
				// reach the callback.
				switch ((op.opType&31) != 0 ? (op.opType&31) : (op.opType&63)) {
				case 1:
					add(clearTable,op.data);
					break;
				case 2:
					update(clearTable,op.data);
					break;
				case 4:
					delete(clearTable,op.data);
					break;
				case 8:
					createOrUpdate(clearTable,op.data);
					break;
				case 16:
					createIfNotExists(clearTable,op.data);
					break;
				case 32:
					// This case passes the whole wrapper instead of op.data, because
					// clearTableBeforeInsert reads op.data itself.
					clearTableBeforeInsert(wrapper);
					break;
				default:
					break;
				}
				
				if(op.callback != null){
					op.callback.callback(op.opType,op.data);
				}
			} else{
				// A bare entity or List has no opType, so opCode is decoded the same way, and this
				// path has no callback; push(8, user) calls createOrUpdate, while push(9, user)
				// matches no case and writes nothing.
				boolean clearTable = ((opCode&32) != 0)?true:false;
				switch ((opCode&31) != 0 ? (opCode&31) : (opCode&63)) {
				case 1:
					add(clearTable,wrapper);
					break;
				case 2:
					update(clearTable,wrapper);
					break;
				case 4:
					delete(clearTable,wrapper);
					break;
				case 8:
					createOrUpdate(clearTable,wrapper);
					break;
				case 16:
					createIfNotExists(clearTable,wrapper);
					break;
				case 32:
					clearTableBeforeInsert(wrapper);
					break;
				default:
					break;
				}
			}
		}
	}


	/**
	 * The DummyTable DAO only supplies a connection; the statement may name any table.
	 */
	private static void executeSQL(String sql) {
		try {
			Dao dao = VPClient.getDao(DummyTable.class);
			dao.updateRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void add(boolean clearTable,Object wrapper){
		if(!isNull(wrapper)){
			Dao dao;
			try {
				if(wrapper instanceof List){
					List lst = (List) wrapper;
					if(lst.size() == 0){
						return;
					}
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					// A delete with no where clause empties the element's table before the rows
					// are created.
					if(dao != null && clearTable){
						dao.delete(dao.deleteBuilder().prepare());
					}
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.create(o);
						}
					}
				}else if(wrapper instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) wrapper);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(wrapper.getClass());
					dao.create(wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same rule as DBHandleRunnable.isNull, extended so that a bare empty List also counts as
	 * nothing to write.
	 */
	private static boolean isNull(Object wrapper){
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
				}else if(wrapper instanceof List){
					List lst = (List) wrapper;
					if(lst.size() == 0){
						return result;
					}
				}
				result = false;
			}
		}
		return result;
	}
	/**
	 * When a list starts with a raw SQL String, the DAO class comes from the second element, so
	 * such a list needs at least two elements.
	 */
	private static Class getListElementClass(List lst){
		return lst.get(0) instanceof String?lst.get(1).getClass():lst.get(0).getClass();
	}
	/**
	 * Like add, but an entity whose id already exists is skipped instead of being inserted again.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void createIfNotExists(boolean clearTable,Object wrapper){
		if(!isNull(wrapper)){
			Dao dao;
			try {
				if(wrapper instanceof List){
					List lst = (List) wrapper;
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
				}else if(wrapper instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) wrapper);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(wrapper.getClass());
					dao.createIfNotExists(wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * clearTable is not used, so opCode 40 (32|8) upserts without clearing anything.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void createOrUpdate(boolean clearTable,Object wrapper){
		if(!isNull(wrapper)){
			Dao dao;
			try {
				if(wrapper instanceof List){
					List lst = (List) wrapper;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.createOrUpdate(o);
						}
					}
				}else if(wrapper instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) wrapper);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(wrapper.getClass());
					dao.createOrUpdate(wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void delete(boolean clearTable,Object wrapper){
		if(!isNull(wrapper)){
			Dao dao;
			try {
				if(wrapper instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) wrapper);
				}else if(wrapper instanceof List) {
					List lst = (List) wrapper;
					// The DAO comes from the first element directly, so a leading String is not
					// skipped here.
					dao = VPClient.getInstance().getDaoManager().getDao(lst.get(0).getClass());
					dao.delete(lst);
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(wrapper.getClass());
					dao.delete(wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only a DBHandleWrapper or a List is handled; a bare entity sent with opCode 32 matches
	 * neither branch and nothing is written. After clearBizTable empties the table, add(false)
	 * inserts without clearing a second time.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void clearTableBeforeInsert(Object wrapper){
		if(!isNull(wrapper)){
			if(wrapper instanceof DBHandleWrapper) {
				DBHandleWrapper op = (DBHandleWrapper) wrapper;
				try {
					if(op.data instanceof List){
						List lst = (List) op.data;
						VPClient.getInstance().clearBizTable(getListElementClass(lst));
					}else{
						VPClient.getInstance().clearBizTable(op.data.getClass());
					}
					add(false,op.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(wrapper instanceof List){
				try {
					List lst = (List) wrapper;
					VPClient.getInstance().clearBizTable(getListElementClass(lst));
					add(false,wrapper);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * clearTable is not used; each entity is matched by its id, and Strings in a List run as raw
	 * SQL through the element class's DAO.
	 */
	@SuppressWarnings("unchecked")
	private static void update(boolean clearTable,Object wrapper){
		if(!isNull(wrapper)){
			Dao dao;
			try {
				if(wrapper instanceof String){
					dao = VPClient.getDao(DummyTable.class);
					dao.updateRaw((String) wrapper);
				}else if(wrapper instanceof List){
					List lst = (List) wrapper;
					dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(lst));
					for (Object o:lst) {
						if(o instanceof String){
							dao.updateRaw((String)o);
						}else{
							dao.update(o);
						}
					}
				}else{
					dao = VPClient.getInstance().getDaoManager().getDao(wrapper.getClass());
					dao.update(wrapper);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
