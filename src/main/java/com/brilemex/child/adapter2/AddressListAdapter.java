/*
 * Binds Address rows for AddressListActivity and reports row taps back to it. A row's check icon
 * is on when its id matches checkedAddr. The adapter itself listens to every row's root and delete
 * views, and each view carries its row position as a tag. onClick reads that position, looks up
 * the Address, then either records it as checkedAddr and calls context.check, or calls
 * context.del.
 */
package com.brilemex.child.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity2.AddressListActivity;
import com.brilemex.child.entity.Address;
import com.brilemex.child.lib.R;

public class AddressListAdapter extends OneDataSourceAdapter<Address> implements View.OnClickListener{

    /**
     * Set only by a root tap in onClick. While null, every row shows the unchecked icon.
     */
    public Address checkedAddr;
    
    private AddressListActivity context;
    
    public AddressListAdapter(AddressListActivity context){
        this.context = context;
    }

    @Override
    public int getCount(){
        return getDataSource().size();
    }

    @Override
    public Address getItem(int index){
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        Holder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
            holder = new Holder();
            holder.root = view.findViewById(R.id.root);
            holder.root.setOnClickListener(this);
            holder.check = (ImageView)view.findViewById(R.id.check);
            holder.consignee = (TextView)view.findViewById(R.id.consignee);
            holder.city = (TextView)view.findViewById(R.id.city);
            holder.phone = (TextView)view.findViewById(R.id.phone);
            holder.address = (TextView)view.findViewById(R.id.address);
            holder.del = view.findViewById(R.id.del);
            holder.del.setOnClickListener(this);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }
        Address addr = getItem(position);
        
        // Ids are compared rather than references, so a reloaded Address object with the same id
        // still shows as checked.
        if(checkedAddr != null && checkedAddr.getId().equals(addr.getId())){
            holder.check.setImageResource(R.drawable.ic_checked);
        }else{
            holder.check.setImageResource(R.drawable.ic_unchecked);
        }
        holder.consignee.setText(addr.getRealname());
        holder.address.setText(addr.getAddress());
        holder.phone.setText(addr.getTel());
        
        // Tags are rewritten on every bind because a recycled view may now stand for a different
        // position. onClick casts the tag straight to Integer.
        holder.root.setTag(position);
        holder.del.setTag(position);
        return view;
    }

    @Override
    public void onClick(View v){
        // The position comes from the tag written in getView, and getItem resolves it against the
        // current data source at tap time.
        final int position = (Integer)v.getTag();
        final Address addr = getItem(position);
        if(v.getId() == R.id.root){
            // No notifyDataSetChanged follows here, so the check icons change only when the list
            // next rebinds its rows.
            checkedAddr = addr;
            context.check(addr);
        }else if(v.getId() == R.id.del){
            context.del(addr);
        }
    }
    
    class Holder{
        View root;
        ImageView check;
        TextView consignee;
        TextView city;
        TextView phone;
        TextView address;
        View del;
    }
}
