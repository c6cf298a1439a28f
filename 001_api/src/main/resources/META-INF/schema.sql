create table if not exists billing_subscription (id bigserial primary key, code varchar(255) not null unique, subscription_date timestamp)
create table if not exists ct_simulated_charges (charge_code varchar(255) primary key, simulated boolean, simulation_quantity boolean, simulation_amount boolean)
create table if not exists ct_simulated_operation (id bigserial primary key, subscription varchar(255), code varchar(255), start_date timestamp, end_date timestamp, quantity numeric, amount_with_tax numeric, amount_without_tax numeric)
