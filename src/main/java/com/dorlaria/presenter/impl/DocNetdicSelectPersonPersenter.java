/*
 * Sets up the contact-picking list used when choosing people for net-disk documents. attachView
 * stores the view and context and then builds the RecyclerView. It adds a divider, a linear layout
 * manager and the names from NAMES, wrapped as ContactsBean entries. setAdapter wraps namelist in
 * a DocSelectPersonAdapter with sticky section headers. It also wires the quick index bar so that
 * tapping a letter scrolls to the first name of that section. namelist, manager and personAdapter
 * are shared between setup and the index-bar callback.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.dorlaria.adapter.ContactsBean;
import com.dorlaria.adapter.DocSelectPersonAdapter;
import com.dorlaria.model.impl.DocSelectPersonModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicSelectPersonPersenter;
import com.dorlaria.view.IDocPersonSelectView;
import com.dorlaria.widget.QuickIndexBar;

import java.util.ArrayList;
import java.util.List;

public class DocNetdicSelectPersonPersenter implements IDocNetdicSelectPersonPersenter {
	IDocPersonSelectView selectView;
	Context context;
	DocSelectPersonModel personModel;
	StickyHeaderDecoration decor;
	DocSelectPersonAdapter personAdapter = null;
	LinearLayoutManager manager;
	/**
	 * The same list backs the adapter and the letter lookup, so positions in it match adapter
	 * positions.
	 */
	private List<ContactsBean> namelist = new ArrayList<>();
	@Override
	public void attachView(IDocPersonSelectView view, Context context) {
		this.selectView = view;
		this.context = context;
		personModel = new DocSelectPersonModel();
		initRecyclerView();
	}

	@Override
	public void initRecyclerView() {
		DividerDecoration divider = new DividerDecoration.Builder(context)
				.setHeight(R.dimen.doc_divider_height)
				.setPadding(R.dimen.doc_divider_padding)
				.setColorResource(R.color.light_gray)
				.build();
		manager = new LinearLayoutManager(context);
		selectView.getRecyclerView().setHasFixedSize(true);
		selectView.getRecyclerView().setLayoutManager(manager);
		selectView.getRecyclerView().addItemDecoration(divider);
		// The list is filled before setAdapter, so the adapter and the header decoration see every
		// name.
		testList();
		setAdapter(namelist,context);
	}

	@Override
	public void getAllPersonDocs() {

	}

	@Override
	public void registerRequestHandler() {

	}
	public static final String[] NAMES = new String[]{"宋江","卢俊义","吴用",
			"公孙胜", "关胜","林冲","秦明","呼延灼","花荣","柴进"
			,"李应","朱仝","鲁智深","武松","董平","张清","杨志","徐宁","索超",
			"戴宗","刘唐","李逵","史进","穆弘","雷横","李俊","阮小二","张横","阮小五"," 张顺","阮小七",
			"杨雄","石秀","解珍"," 解宝","燕青","朱武","黄信","孙立","宣赞"
			,"郝思文","韩滔","彭玘","单廷珪","魏定国","萧让","裴宣","欧鹏","邓飞"," 燕顺","杨林","凌振"
			,"蒋敬","吕方","郭 盛","安道全","皇甫端","王英","扈三娘","鲍旭","樊瑞","孔明","孔亮",
			"项充","李衮","金大坚","马麟","童威","童猛","孟康","侯健","陈达","杨春","郑天寿","陶宗旺",
			"宋清","乐和","龚旺","丁得孙","穆春","曹正","宋万","杜迁","薛永","施恩","周通","李忠","杜兴",
			"汤隆","邹渊","邹润","朱富","朱贵","蔡福","蔡庆","李立","李云","焦挺","石勇","孙新","顾大嫂"
			,"张青","孙二娘"," 王定六","郁保四","白胜","时迁","段景柱"};


	private List<ContactsBean> testList() {
		// Each name becomes a ContactsBean. The index bar relies on the pinyin field of that bean.
		for (int i = 0; i < NAMES.length; i++) {
			ContactsBean bean = new ContactsBean(NAMES[i]);
			namelist.add(bean);
		}
		return namelist;
	}

	@Override
	public void setAdapter(List list, Context context) {
		// The adapter and the header decoration are created once and reused on later calls.
		if (personAdapter == null) {
			personAdapter = new DocSelectPersonAdapter(context, namelist);
		}
		if (decor == null) {
			decor = new StickyHeaderDecoration(personAdapter);
		}
		selectView.getRecyclerView().setAdapter(personAdapter);
		// The divider was added first, at index 0. Index 1 places the sticky headers after it in
		// drawing order.
		selectView.getRecyclerView().addItemDecoration(decor, 1);
		selectView.getQuickIndexBar().setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener() {
			@Override
			public void onLetterChange(String letter) {
				// Linear scan for the first name whose pinyin starts with the tapped letter. The
				// match is case-sensitive and needs a non-empty pinyin.
				for (int j = 0; j < namelist.size(); j++) {

					if (letter.equals(namelist.get(j).pinyin.charAt(0) + "")) {
						// The adapter maps the letter to its section's first position. -1 means no
						// such section, so the list does not move.
						int position = personAdapter.getPositionForSection(namelist.get(j).pinyin.charAt(0));
						if (position != -1) {
							// An offset of 0 puts that row at the top of the list.
							manager.scrollToPositionWithOffset(position, 0);
						}
						// The scan stops at the first match whether or not a scroll happened.
						break;
					}
				}
			}

			@Override
			public void onReset() {

			}
		});
	}
}
