-- Stand-in data for MillServer: the tables that ClipboardColumns and CopyToUsers read and write, with a small seed.
create table userlist(user_name varchar(30) primary key, user_mill_admin int);
create table user_settings(user_name varchar(30) primary key,
	copy_col1 varchar(11), copy_col2 varchar(11), copy_col3 varchar(11), copy_col4 varchar(11), copy_col5 varchar(11),
	copy_col6 varchar(11), copy_col7 varchar(11), copy_col8 varchar(11), copy_col9 varchar(11), copy_col10 varchar(11),
	copy_col11 varchar(11), copy_col12 varchar(11), copy_col13 varchar(11), copy_col14 varchar(11), copy_col15 varchar(11),
	copy_col16 varchar(11), copy_col17 varchar(11), copy_col18 varchar(11), copy_col19 varchar(11), copy_col20 varchar(11),
	copy_match varchar(1));
create table fieldlst(table_name varchar(20), column_name varchar(10), column_alias varchar(30), reference varchar(20));

insert into userlist values ('chief', 1), ('bob', 0), ('carol', 0);

-- bob's saved columns, in an order other than the list's: Phone.Number, Address.State(value), Name.Last Name
insert into user_settings(user_name, copy_col1, copy_col2, copy_col3, copy_match)
	values ('bob', 'phnnumber  ', 'addrstate v', 'namelast   ', '1');

insert into fieldlst values
	('name', 'namefirst', 'First Name', null), ('name', 'namelast', 'Last Name', null),
	('name', 'namemiddle', 'Middle Name', null), ('name', 'namesuffix', 'Suffix', null),
	('name', 'nametitle', 'Title', 'titles'), ('name', 'nameclass', 'Class', 'classes'),
	('address', 'addrline1', 'Line 1', null), ('address', 'addrline2', 'Line 2', null),
	('address', 'addrline3', 'Line 3', null), ('address', 'addrcounty', 'County', null),
	('address', 'addrcity', 'City', null), ('address', 'addrzip', 'Zip', null),
	('address', 'addrstate', 'State', 'states'), ('address', 'addrtype', 'Type', 'addrtypes'),
	('phone', 'phnnumber', 'Number', null), ('phone', 'phnext', 'Extension', null),
	('phone', 'phntype', 'Type', 'phonetypes'),
	('jobs', 'jobsfirm', 'Firm', null), ('jobs', 'jobstitle', 'Title', null), ('jobs', 'jobsposit', 'Position', null),
	('internetaddress', 'intaddress', 'Address', null), ('internetaddress', 'inttype', 'Type', 'inttypes');
